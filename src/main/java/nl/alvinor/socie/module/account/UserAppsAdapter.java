/*
 * A horizontal list adapter for the user's other communities, followed by an optional trailing
 * "add app" tile. setUserMemberships filters out the current community and entries without a
 * community. Each position's view type depends on whether it falls inside that filtered list or
 * after it. The add tile is handed the owning bottom sheet.
 */
package nl.alvinor.socie.module.account;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.nested.UserMemberships;

public class UserAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int USER_APP_VIEW_TYPE = 1;
    private static final int ADD_USER_APP_VIEW_TYPE = 2;
    private final ArrayList<UserMemberships> userMemberships = new ArrayList<>();
    private final UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet;
    /**
     * Fixed at construction; it decides whether getItemCount adds one trailing slot.
     */
    private final boolean isAddAppButtonVisible;

    public UserAppsAdapter(UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet, boolean isAddAppButtonVisible) {
        this.userAppsSwitcherBottomSheet = userAppsSwitcherBottomSheet;
        this.isAddAppButtonVisible = isAddAppButtonVisible;
    }

    public void setUserMemberships(Collection<UserMemberships> userMemberships) {
        this.userMemberships.clear();
        // Without a current community the list stays empty, so only the add tile can appear.
        Community currentCommunity = DataController.getInstance().getCommunity();
        if (currentCommunity != null) {
            String currentCommunityId = currentCommunity.get_id();
            for (UserMemberships userMembership : userMemberships) {
                // The comparison ignores case, and entries with a null community are dropped.
                if (userMembership.community != null && !currentCommunityId.equalsIgnoreCase(userMembership.community._id)) {
                    this.userMemberships.add(userMembership);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Width wraps the content and height fills the row, for tiles laid out side by side.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        if (viewType == USER_APP_VIEW_TYPE) {
            UserAppView userAppView = new UserAppView(parent.getContext());
            viewHolder = new UserAppViewHolder(userAppView);
        } else {
            AddUserAppView addUserAppView = new AddUserAppView(parent.getContext());
            addUserAppView.setUserAppsSwitcherBottomSheet(userAppsSwitcherBottomSheet);
            viewHolder = new AddUserAppViewHolder(addUserAppView);
        }
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add tile needs no data, so only app tiles are bound.
        if (holder instanceof UserAppViewHolder) {
            UserMemberships userMemberships = this.userMemberships.get(position);
            ((UserAppViewHolder) holder).view.setUserMembership(userMemberships);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 other communities with the add tile gives 4 items; none and no add tile
        // gives 0, and the sheet then hides the section.
        int count = userMemberships.size();
        if (isAddAppButtonVisible) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 communities, positions 0 to 2 are app tiles and position 3 is the add tile.
        return position < userMemberships.size() ? USER_APP_VIEW_TYPE : ADD_USER_APP_VIEW_TYPE;
    }

    /**
     * The type parameter lets the holder keep a typed view, so binding needs no cast of the item
     * view.
     */
    private final static class UserAppViewHolder<V extends UserAppView> extends RecyclerView.ViewHolder {

        private final V view;

        private UserAppViewHolder(V view) {
            super(view);
            this.view = view;
        }
    }

    private final static class AddUserAppViewHolder<V extends AddUserAppView> extends RecyclerView.ViewHolder {

        private AddUserAppViewHolder(V view) {
            super(view);
        }
    }
}
