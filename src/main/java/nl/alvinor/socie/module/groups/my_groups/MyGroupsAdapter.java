/*
 * Flattens a my-groups response into one list of section headers and groups for a RecyclerView.
 * Headers are stored as Integer string resource ids and groups as AppendedGroup objects in the
 * same items list. getItemViewType tells them apart and uses the invite count kept in myInvites to
 * pick invite cards for the leading groups. Binding styles a header as a subtitle when it directly
 * follows another header.
 */
package nl.alvinor.socie.module.groups.my_groups;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.MyGroupsResponse;
import nl.alvinor.socie.module.members.WidgetGroup;

public class MyGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers use this type, and getItemViewType returns it for any Integer item.
     */
    static final int TEXT_VIEW_TYPE = 1;

    static final int GROUP_INVITE_VIEW_TYPE = 2;
    static final int GROUP_VIEW_TYPE = 3;

    /**
     * Only its emptiness and size are read, to mark where the invite cards end in items.
     */
    private final List<AppendedGroup> myInvites = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    /**
     * Rebuilds both lists from scratch. myGroups itself must not be null, while each array may be
     * null or empty and then adds nothing.
     */
    public void setMyGroups(MyGroupsResponse myGroups) {
        myInvites.clear();
        items.clear();

        if (myGroups.invites != null && myGroups.invites.length > 0) {
            myInvites.addAll(Arrays.asList(myGroups.invites));

            // Invites get a title and a subtitle header, so the invite groups start at position 2.
            items.add(R.string.common_invites);
            items.add(R.string.groups_invited_to);
            items.addAll(Arrays.asList(myGroups.invites));
        }

        // The four arrays and headers are paired by index, so the loop bound of 4 must match both
        // arrays.
        AppendedGroup[][] groupArrays = { myGroups.adminGroups, myGroups.circles, myGroups.districts, myGroups.teams };
        int[] headers = {R.string.groups_i_manage, R.string.members_circles, R.string.members_districts, R.string.common_teams};

        for (int i = 0; i < 4; ++i) {
            AppendedGroup[] array = groupArrays[i];
            if (array != null && array.length > 0) {
                items.add(headers[i]);
                items.addAll(Arrays.asList(array));
            }
        }

        if (myGroups.others != null && myGroups.others.length > 0) {
            // For example, with only adminGroups and others present, circles, districts and teams
            // are all empty, so others get the "i am member of" header rather than "other".
            if ((myGroups.circles == null || myGroups.circles.length == 0) &&
                    (myGroups.districts == null || myGroups.districts.length == 0) &&
                    (myGroups.teams == null || myGroups.teams.length == 0)) {
                items.add(R.string.groups_i_am_member_of);
            } else {
                items.add(R.string.groups_other);
            }

            items.addAll(Arrays.asList(myGroups.others));
        }

        if (myGroups.archived != null && myGroups.archived.length > 0) {
            items.add(R.string.groups_archived_groups);
            items.addAll(Arrays.asList(myGroups.archived));
        }

        // The whole list changes at once, so a full refresh is signalled rather than per-item
        // changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == GROUP_INVITE_VIEW_TYPE) {
            viewHolder = new GroupInviteViewHolder(new GroupInviteView(parent.getContext()));
        } else if (viewType == GROUP_VIEW_TYPE) {
            viewHolder = new GroupViewHolder(new WidgetGroup(parent.getContext()));
        } else {
            // Any view type other than invite or group, including the default 0, gets a white
            // header TextView.
            TextView textView = new TextView(parent.getContext());
            textView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            viewHolder = new TextViewHolder(textView);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object object = items.get(position);

        if (object instanceof AppendedGroup) {
            AppendedGroup group = (AppendedGroup) object;
            if (viewHolder instanceof GroupViewHolder) {
                ((GroupViewHolder) viewHolder).view.setGroup(group);
            } else if (viewHolder instanceof GroupInviteViewHolder) {
                ((GroupInviteViewHolder) viewHolder).view.setGroup(group);
            }
        } else if (viewHolder instanceof TextViewHolder) {
            // Header items are boxed resource ids, unboxed here to look up the text.
            int resId = (int) object;
            String text = viewHolder.itemView.getContext().getString(resId);

            ((TextViewHolder) viewHolder).view.setText(text);

            int spacing = ((TextViewHolder) viewHolder).view.getContext().getResources().getDimensionPixelSize(R.dimen.spacing);

            // For example, at position 0 the lookup of -1 is out of range and yields the default
            // type 0, so the first header gets title styling. The second invite header at position
            // 1 follows a text item, so it gets the subtitle styling with no top padding.
            if (getItemViewType(position - 1) == TEXT_VIEW_TYPE) {
                ((TextViewHolder) viewHolder).view.setTextColor(ContextCompat.getColor(((TextViewHolder) viewHolder).view.getContext(), R.color.txtSecondary));
                ((TextViewHolder) viewHolder).view.setTypeface(Typeface.DEFAULT);
                ((TextViewHolder) viewHolder).view.setPaddingRelative(spacing, 0, spacing, 0);
            } else {
                ((TextViewHolder) viewHolder).view.setTextColor(ContextCompat.getColor(((TextViewHolder) viewHolder).view.getContext(), R.color.txtPrimary));
                ((TextViewHolder) viewHolder).view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                ((TextViewHolder) viewHolder).view.setPaddingRelative(spacing, spacing, spacing, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < items.size()) {
            Object object = items.get(position);
            // For example, with 3 invites, items 0 and 1 are headers and items 2 to 4 are invites.
            // Since 3 + 2 = 5, groups below position 5 use invite cards and later groups use group
            // widgets.
            if (object instanceof AppendedGroup) {
                // Invites come first, right after their two header items
                if (!myInvites.isEmpty() && position < myInvites.size() + 2) {
                    return GROUP_INVITE_VIEW_TYPE;
                } else {
                    return GROUP_VIEW_TYPE;
                }
            } else if (object instanceof Integer) {
                return TEXT_VIEW_TYPE;
            }
        }

        // Out-of-range positions and unknown item types fall back to the default type, which
        // onCreateViewHolder treats as a header.
        return super.getItemViewType(position);
    }

    /**
     * Holder fields keep the concrete view type, so binding needs no cast of itemView.
     */
    private static final class TextViewHolder extends RecyclerView.ViewHolder {

        private final TextView view;

        private TextViewHolder(@NonNull TextView itemView) {
            super(itemView);
            view = itemView;
        }
    }

    private static final class GroupViewHolder extends RecyclerView.ViewHolder {

        private final WidgetGroup view;

        private GroupViewHolder(@NonNull WidgetGroup itemView) {
            super(itemView);
            view = itemView;
        }

    }

    private static final class GroupInviteViewHolder extends RecyclerView.ViewHolder {

        private final GroupInviteView view;

        private GroupInviteViewHolder(@NonNull GroupInviteView itemView) {
            super(itemView);
            view = itemView;
        }
    }

}
