/*
 * Flattens one or more UserMemberships groups into one RecyclerView list, in which each community
 * row is followed by its membership rows and an optional footer comes last. The list holds objects
 * of mixed types, and getItemViewType derives each row type from the object's class. The footer is
 * stored as the Integer constant that is itself its view type. While flattening, a side map from
 * membership id to community id is filled, so that onBindViewHolder can pass each membership row
 * its community id. No rows appear until setUserMemberships is called; each call replaces the list
 * and refreshes everything.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.EmptyViewHolder;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.util.Util;

public class MyAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int COMMUNITY_VIEW_TYPE = 1;
    static final int MEMBERSHIP_VIEW_TYPE = 2;
    static final int MY_APPS_FOOTER_VIEW_TYPE = 3;

    /**
     * Holds UserMemberships for community rows, MembershipsAvailableMembership for membership
     * rows, and the Integer MY_APPS_FOOTER_VIEW_TYPE for the footer.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Keyed by appendedMembership._id. If a membership id appears under a second community, the
     * later community's id overwrites the earlier one.
     */
    private final HashMap<String, String> communityIdsByMembershipId = new HashMap<>();

    public void setUserMemberships(Context context, boolean showFooter, UserMemberships... userMembershipsArray) {
        // A null context returns before the clear, so the current rows stay as they were.
        if (context == null) {
            return;
        }

        items.clear();

        for (UserMemberships userMemberships : userMembershipsArray) {
            // Groups that lack the community or the memberships list are skipped entirely.
            // Example: community A with two memberships and B with one, plus a footer, gives items
            // [A, a1, a2, B, b1, 3], which is six rows.
            if (userMemberships != null && userMemberships.community != null && userMemberships.memberships != null) {
                items.add(userMemberships);
                // addAll copies every entry, null ones included; a null entry gets view type 0 and
                // so an EmptyViewHolder.
                items.addAll(userMemberships.memberships);

                for (UserMemberships.MembershipsAvailableMembership membersAvailableMembership : userMemberships.memberships) {
                    if (membersAvailableMembership != null && membersAvailableMembership.appendedMembership != null) {
                        communityIdsByMembershipId.put(membersAvailableMembership.appendedMembership._id, userMemberships.community._id);
                    }
                }
            }
        }

        // The footer is added only when the caller asks for it and the app is not premium.
        if (showFooter && !Util.isPremiumApp(context)) {
            items.add(MY_APPS_FOOTER_VIEW_TYPE);
        }

        // The whole list is replaced, so a full refresh is used rather than item-level
        // notifications.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == COMMUNITY_VIEW_TYPE) {
            return new MyAppsCommunityViewHolder(new MyAppsCommunityView(context));
        } else if (viewType == MEMBERSHIP_VIEW_TYPE) {
            return new MyAppsMembershipViewHolder(new MyAppsMembershipView(context));
        } else if (viewType == MY_APPS_FOOTER_VIEW_TYPE) {
            return new MyAppsFooterViewHolder(new MyAppsFooterView(context));
        }

        // View type 0, used for null or unrecognized items, falls through to an empty holder.
        return new EmptyViewHolder(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Object item = this.getItem(position);

        // Both the holder type and the item type are checked; the footer and empty holders need no
        // binding.
        if (holder instanceof MyAppsCommunityViewHolder && item instanceof UserMemberships) {
            ((MyAppsCommunityViewHolder) holder).view.setCommunity((UserMemberships) item);
        } else if (holder instanceof MyAppsMembershipViewHolder && item instanceof UserMemberships.MembershipsAvailableMembership) {
            UserMemberships.MembershipsAvailableMembership available = (UserMemberships.MembershipsAvailableMembership) item;
            // Memberships without appendedMembership are left unbound. communityId can be null
            // when the map has no entry for that id.
            if (available.appendedMembership != null) {
                String communityId = communityIdsByMembershipId.get(available.appendedMembership._id);
                ((MyAppsMembershipViewHolder) holder).view.setMembership(communityId, available);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object object = getItem(position);

        if (object instanceof UserMemberships) {
            return COMMUNITY_VIEW_TYPE;
        } else if (object instanceof UserMemberships.MembershipsAvailableMembership) {
            return MEMBERSHIP_VIEW_TYPE;
        } else if (object instanceof Integer) {
            //noinspection RedundantCast,UnnecessaryUnboxing
            return ((Integer) object).intValue();
        }

        // Null items, including out-of-range positions returned as null by getItem, map to 0.
        return 0;
    }

    private Object getItem(int position) {
        // Returns null instead of throwing for an out-of-range position, so callers must handle
        // null.
        if (position < 0 || position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    private static final class MyAppsMembershipViewHolder extends RecyclerView.ViewHolder {

        private final MyAppsMembershipView view;

        private MyAppsMembershipViewHolder(@NonNull MyAppsMembershipView view) {
            super(view);
            this.view = view;
        }
    }

    private static final class MyAppsFooterViewHolder extends RecyclerView.ViewHolder {

        private MyAppsFooterViewHolder(@NonNull View view) {
            super(view);
        }
    }

    private static final class MyAppsCommunityViewHolder extends RecyclerView.ViewHolder {

        private final MyAppsCommunityView view;

        private MyAppsCommunityViewHolder(@NonNull MyAppsCommunityView view) {
            super(view);
            this.view = view;
        }
    }
}
