/*
 * Builds a search-result list of members, optionally preceded by family-name header rows, on top
 * of CustomRecycleAdapter's content list. setMembers fills that list and getItemViewType tells
 * members from headers. onCreateViewHolder and onBindViewHolder create and fill a WidgetMember or
 * a WidgetTextHeader inside a shared WidgetViewHolder.
 */
package nl.alvinor.socie.module.members;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;

public class AdapterSearchMemberships extends CustomRecycleAdapter<Object> {

    private static final int VIEW_TYPE_MEMBER = 1;
    private static final int VIEW_TYPE_FAMILY_NAME = 2;

    public void setMembers(List<MembersResponse> externalMembers, String dataSet) {
        // Starts from a fresh empty list, which the loop below then fills by adding to
        // getContent().
        setContent(new ArrayList<>());

        for (MembersResponse externalMember : externalMembers) {
            if ("SCIPIO_FAMILY".equalsIgnoreCase(dataSet)) {
                final MembersResponse previousMembersResponse;
                // After the first pass the last row is always the previous member, since each pass
                // ends by adding one.
                final Object lastItem = getContent().isEmpty() ? null : getContent(getItemCount() - 1);
                if (!getContent().isEmpty() && lastItem instanceof MembersResponse) {
                    previousMembersResponse = (MembersResponse) lastItem;
                } else {
                    previousMembersResponse = null;
                }

                // A header is added before the first member and whenever the previous member has a
                // PE code that differs, ignoring case, from this one; a previous member without a
                // code starts no header. Example: codes p1, P1, null and p2 give headers before p1
                // and before the member without a code, but none before p2.
                if (previousMembersResponse == null || previousMembersResponse.scipioPeCode != null && !previousMembersResponse.scipioPeCode.equalsIgnoreCase(externalMember.scipioPeCode)) {
                    getContent().add(new FamilyNameHeader(externalMember.scipioFamilyName));
                }
            }

            getContent().add(externalMember);
        }

        notifyDataSetChanged();
    }

    @Override
    public WidgetViewHolder<FrameLayout> onCreateViewHolder(ViewGroup parent, int viewType) {
        WidgetViewHolder<FrameLayout> widgetViewHolder;

        // Every view type other than the member type gets a text header, including any type
        // returned by the base class.
        if (viewType == VIEW_TYPE_MEMBER) {
            widgetViewHolder = new WidgetViewHolder<>(new WidgetMember(parent.getContext()));
        } else {
            WidgetTextHeader textHeader = new WidgetTextHeader(parent.getContext());
            textHeader.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));

            widgetViewHolder = new WidgetViewHolder<>(textHeader);
        }

        // Set after either branch so both widget kinds span the list width.
        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        widgetViewHolder.itemView.setLayoutParams(params);

        return widgetViewHolder;
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        final Object item = getContent(position);
        // Uses the same type lookup as holder creation, and the instanceof checks below skip
        // binding when a holder's widget is of the other kind.
        final int itemViewType = getItemViewType(position);

        if (itemViewType == VIEW_TYPE_MEMBER) {
            MembersResponse externalMember = (MembersResponse) item;

            if (holder.getWidget() instanceof WidgetMember) {
                ((WidgetMember) holder.getWidget()).setMember(externalMember);
            }
        } else if (itemViewType == VIEW_TYPE_FAMILY_NAME) {
            FamilyNameHeader familyNameHeader = (FamilyNameHeader) item;

            if (holder.getWidget() instanceof WidgetTextHeader) {
                ((WidgetTextHeader) holder.getWidget()).setText(familyNameHeader.familyName);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object item = getContent(position);

        if (item instanceof MembersResponse) {
            return VIEW_TYPE_MEMBER;
        } else if (item instanceof FamilyNameHeader) {
            return VIEW_TYPE_FAMILY_NAME;
        }

        return super.getItemViewType(position);
    }

    private static final class FamilyNameHeader {

        private final String familyName;

        private FamilyNameHeader(String familyName) {
            this.familyName = familyName;
        }
    }
}
