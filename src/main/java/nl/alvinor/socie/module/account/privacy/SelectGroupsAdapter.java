/*
 * RecyclerView adapter over a mixed list, where Integer string-resource ids are section headers
 * and AppendedGroup objects are selectable rows. getItemViewType and onBindViewHolder pick the row
 * kind by the item's runtime type. setGroups builds a flat list with no headers. setMyGroups
 * builds one section per non-empty category. selectedGroupIds is public and shared:
 * SelectGroupView rows toggle ids in it, and SelectGroupsFragment replaces it and reads it back.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.MyGroupsResponse;

public class SelectGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TEXT_VIEW_TYPE = 1;
    static final int SELECT_GROUP_VIEW_TYPE = 2;

    /**
     * SelectGroupsFragment may swap in a caller's list instance or null; rows then mutate
     * whichever list is current.
     */
    public List<String> selectedGroupIds = new ArrayList<>();

    /**
     * The kind of each entry decides both its view type and how it is bound, so only Integer
     * headers and AppendedGroup rows belong here.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Replaces every item; null gives an empty list.
     */
    public void setGroups(List<AppendedGroup> groups) {
        items.clear();
        if(groups != null) {
            items.addAll(groups);
        }
        notifyDataSetChanged();
    }

    public void setMyGroups(MyGroupsResponse myGroupsResponse) {
        items.clear();
        if (myGroupsResponse != null) {
            // The two arrays are parallel, so groupsArray[i] gets the header groupsResourcesId[i].
            final AppendedGroup[][] groupsArray = {
                    myGroupsResponse.adminGroups,
                    myGroupsResponse.circles,
                    myGroupsResponse.districts,
                    myGroupsResponse.teams};
            final int[] groupsResourcesId = {
                    R.string.groups_i_manage,
                    R.string.members_circles,
                    R.string.members_districts,
                    R.string.common_teams};

            for (int i = 0; i < groupsArray.length; i++) {
                final AppendedGroup[] groups = groupsArray[i];
                // A null or empty category is skipped along with its header. For example, admin 2,
                // circles null, districts 0 and teams 1 give [groups_i_manage, a1, a2,
                // common_teams, t1].
                if (groups != null && groups.length > 0) {
                    items.add(groupsResourcesId[i]);
                    items.addAll(Arrays.asList(groups));
                }
            }

            // check member groups
            if (myGroupsResponse.others != null && myGroupsResponse.others.length > 0) {
                // check if i am a member of other groups
                if ((myGroupsResponse.circles != null && myGroupsResponse.circles.length != 0) ||
                        (myGroupsResponse.districts != null && myGroupsResponse.districts.length != 0) ||
                        (myGroupsResponse.teams != null && myGroupsResponse.teams.length != 0)) {
                    // The header wording for the others depends only on circles, districts and
                    // teams. If any of them is non-empty the label is groups_other, otherwise
                    // groups_i_am_member_of; admin groups play no part.
                    items.add(R.string.groups_other);
                } else {
                    items.add(R.string.groups_i_am_member_of);
                }
                // Other groups always come last, after every category section.
                items.addAll(Arrays.asList(myGroupsResponse.others));
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        RecyclerView.ViewHolder viewHolder;
        // Header rows are built in code: white background, spacing padding on the left, top and
        // right but none at the bottom, and a medium sans-serif typeface.
        if(viewType == TEXT_VIEW_TYPE) {
            final int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.spacing);
            final TextView textView = new TextView(context);
            textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            textView.setPadding(paddingHorizontal, paddingHorizontal, paddingHorizontal, 0);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            viewHolder = new TextViewHolder(textView);
        } else {
            final SelectGroupView selectGroupView = new SelectGroupView(context);
            // Each group row keeps a reference to this adapter so it can read and toggle
            // selectedGroupIds.
            selectGroupView.setAdapter(this);
            viewHolder = new SelectGroupViewHolder(selectGroupView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final Object item = items.get(position);
        // Binding checks both the holder kind and the item kind; if they do not match, the holder
        // is left as it was.
        if(holder instanceof TextViewHolder && item instanceof Integer) {
            final Integer stringId = (Integer) item;
            final TextView textView = ((TextViewHolder) holder).textView;
            textView.setText(context.getString(stringId));
        } else if(holder instanceof SelectGroupViewHolder && item instanceof AppendedGroup) {
            final AppendedGroup group = (AppendedGroup) item;
            final SelectGroupView selectGroupView = ((SelectGroupViewHolder) holder).selectGroupView;
            selectGroupView.setGroup(group);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an Integer is treated as a group row.
        if(items.get(position) instanceof Integer) {
            return TEXT_VIEW_TYPE;
        } else {
            return SELECT_GROUP_VIEW_TYPE;
        }
    }

    private final static class SelectGroupViewHolder extends RecyclerView.ViewHolder {

        private final SelectGroupView selectGroupView;

        private SelectGroupViewHolder(@NonNull SelectGroupView itemView) {
            super(itemView);

            selectGroupView = itemView;
        }
    }

    private final static class TextViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        private TextViewHolder(@NonNull TextView textView) {
            super(textView);

            this.textView = textView;
        }
    }
}
