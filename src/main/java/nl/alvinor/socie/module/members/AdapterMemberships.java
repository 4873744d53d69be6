/*
 * Turns a member list into a flat list of rows in the inherited items list: section names as plain
 * strings, optional family-name headers and the members themselves. setMembers builds that list
 * and getItemViewType classifies each row. The create and bind methods build and fill a
 * WidgetMember or a WidgetTextHeader for the two types handled here and hand anything else to the
 * base adapter. getSectionName and getViewTypeHeight answer the base class's section-label and
 * height queries for each row.
 */
package nl.alvinor.socie.module.members;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;

public class AdapterMemberships extends AbstractAdapterMembers {

    public static final int VIEW_TYPE_MEMBER = 2;
    public static final int VIEW_TYPE_FAMILY_NAME = 3;

    /**
     * Fixed heights returned by getViewTypeHeight for the two row types added here; other types
     * get the base value.
     */
    private static final int VIEW_TYPE_MEMBER_HEIGHT = 200;
    private static final int VIEW_TYPE_FAMILY_NAME_HEIGHT = 100;

    public void setMembers(Iterable<MembersResponse> externalMembers, String dataSet) {
        setMembers(externalMembers, dataSet, true);
    }

    /**
     * Every pass ends by appending the member, so at the top of each pass the last item is the
     * previous member, and previousMembersResponse is null only for the first member.
     */
    public void setMembers(Iterable<MembersResponse> externalMembers, String dataSet, boolean showFamilyName) {
        items.clear();

        for (MembersResponse externalMember : externalMembers) {
            final MembersResponse previousMembersResponse;
            final Object lastItem = items.isEmpty() ? null : items.get(items.size() - 1);

            if (!items.isEmpty() && lastItem instanceof MembersResponse) {
                previousMembersResponse = (MembersResponse) lastItem;
            } else {
                previousMembersResponse = null;
            }

            if (showFamilyName) {
                String section = externalMember.section;

                // A section string opens the list and is added again each time the section differs
                // from the previous member's; consecutive members with equal sections share one
                // label.
                if (items.isEmpty() || (previousMembersResponse != null && !previousMembersResponse.section.equals(section))) {
                    items.add(section);
                }

                // Family headers apply only to the SCIPIO_FAMILY data set and never inside the "#"
                // section. Example: members with PE codes p1, P1 and p2 yield a header, two
                // members, a header and a member, because codes compare case-insensitively; a
                // missing code on the previous member also starts a new header.
                if ("SCIPIO_FAMILY".equalsIgnoreCase(dataSet) && !"#".equals(section)) {
                    if (previousMembersResponse == null || previousMembersResponse.scipioPeCode == null || !previousMembersResponse.scipioPeCode.equalsIgnoreCase(externalMember.scipioPeCode)) {
                        items.add(new FamilyNameHeader(externalMember.scipioFamilyName));
                    }
                }
            }

            items.add(externalMember);
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (viewType == VIEW_TYPE_MEMBER) {
            WidgetMember widget = new WidgetMember(parent.getContext());
            widget.setLayoutParams(params);

            return new WidgetMemberViewHolder(widget);
        } else if (viewType == VIEW_TYPE_FAMILY_NAME) {
            WidgetTextHeader widget = new WidgetTextHeader(parent.getContext());
            widget.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            widget.setLayoutParams(params);

            return new WidgetTextHeaderViewHolder(widget);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the holder type and the item type must match; any other pairing, such as a section
        // string, goes to the base adapter.
        final Object item = items.get(position);

        if (holder instanceof WidgetMemberViewHolder && item instanceof MembersResponse) {
            WidgetMemberViewHolder memberViewHolder = (WidgetMemberViewHolder) holder;
            MembersResponse externalMember = (MembersResponse) items.get(position);

            memberViewHolder.widget.setMember(externalMember);
        } else if (holder instanceof WidgetTextHeaderViewHolder && item instanceof FamilyNameHeader) {
            WidgetTextHeaderViewHolder familyNameHeaderViewHolder = (WidgetTextHeaderViewHolder) holder;
            FamilyNameHeader familyNameHeader = (FamilyNameHeader) items.get(position);

            familyNameHeaderViewHolder.widget.setText(familyNameHeader.familyName);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Negative positions skip the lookup and go straight to the base class; section strings
        // also fall through to it.
        if (position >= 0) {
            final Object item = items.get(position);

            if (item instanceof MembersResponse) {
                return VIEW_TYPE_MEMBER;
            } else if (item instanceof FamilyNameHeader) {
                return VIEW_TYPE_FAMILY_NAME;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public String getSectionName(int position) {
        Object item = items.get(position);

        if (item instanceof MembersResponse) {
            return ((MembersResponse) item).section;
        } else if (item instanceof FamilyNameHeader) {
            final FamilyNameHeader familyNameHeader = (FamilyNameHeader) item;
            // A null or empty family name gives an empty label; otherwise the label is its first
            // character, so a name starting with B gives "B".
            if (TextUtils.isEmpty(familyNameHeader.familyName)) {
                return "";
            } else {
                return familyNameHeader.familyName.substring(0, 1);
            }
        }

        return super.getSectionName(position);
    }

    @Override
    public int getViewTypeHeight(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int viewType) {
        if (viewType == VIEW_TYPE_MEMBER) {
            return VIEW_TYPE_MEMBER_HEIGHT;
        } else if (viewType == VIEW_TYPE_FAMILY_NAME) {
            return VIEW_TYPE_FAMILY_NAME_HEIGHT;
        }

        return super.getViewTypeHeight(recyclerView, viewHolder, viewType);
    }

    private static class WidgetMemberViewHolder extends RecyclerView.ViewHolder {

        private final WidgetMember widget;

        public WidgetMemberViewHolder(WidgetMember widget) {
            super(widget);

            this.widget = widget;
        }
    }

    /**
     * Marker row holding the family name shown above a run of members that share a PE code.
     */
    private static final class FamilyNameHeader {

        private final String familyName;

        private FamilyNameHeader(String familyName) {
            this.familyName = familyName;
        }
    }
}
