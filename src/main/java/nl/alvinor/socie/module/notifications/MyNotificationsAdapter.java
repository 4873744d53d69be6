/*
 * Keeps an in-memory list of Notification objects and binds each to a NotificationView row.
 * setNotifications replaces the whole list and redraws every row. removeNotification drops one
 * entry by id and animates only that row.
 */
package nl.alvinor.socie.module.notifications;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.model.notifications.Notification;

/**
 * The member's notifications, one NotificationView per row.
 */
public class MyNotificationsAdapter extends RecyclerView.Adapter<MyNotificationsAdapter.NotificationViewHolder> {

    private final List<Notification> notifications = new ArrayList<>();

    /**
     * The array must be non-null. Its elements are copied into the list, so later changes to the
     * array do not affect the adapter.
     */
    public void setNotifications(Notification[] notifications) {
        this.notifications.clear();
        this.notifications.addAll(Arrays.asList(notifications));
        notifyDataSetChanged();
    }

    public void removeNotification(String id) {
        // Removes only the first match; an unknown id changes nothing. The id must be non-null
        // because equals is called on it, and a notification with a null _id never matches.
        for (int i = 0; i < notifications.size(); i++) {
            if (id.equals(notifications.get(i)._id)) {
                notifications.remove(i);
                // Uses the same index i that was just removed, and the loop stops right after.
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NotificationView view = new NotificationView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        holder.view.setNotification(notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final NotificationView view;

        private NotificationViewHolder(@NonNull NotificationView view) {
            super(view);
            this.view = view;
        }
    }
}
