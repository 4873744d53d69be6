/*
 * Lists the member's notifications in the current community. It loads them when the view is
 * created and on pull-to-refresh, and marks them as seen each time the screen resumes. Each load
 * builds a new VolleyFeedLoader with an OnNotificationsLoadedListener, whose callbacks stop the
 * refresh and loading indicators and then fill the adapter or leave it unchanged on failure. The
 * loader callback, initList and removeNotification all work on that one adapter; a row calls
 * removeNotification after a delete. Marking as seen clears the stored unseen counter, cancels the
 * membership's system notifications and asks MainActivity to redraw its badge.
 */
package nl.alvinor.socie.module.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * The member's notifications in this community. Opening the list counts them as seen: the unseen
 * counter behind the tab badge is cleared and the membership's system notifications are removed.
 */
public class MyNotificationsFragment extends AbstractRefreshListFragment {

    /**
     * Created with the fragment and attached once in initList; reloads and removals only change
     * its contents, never the adapter itself.
     */
    private final MyNotificationsAdapter adapter = new MyNotificationsAdapter();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only here and in onRefresh; onResume does not reload, so coming back from
        // a detail screen keeps the list as it was.
        loadNotifications();

        UtilAnalytics.logScreen(getContext(), "MY_NOTIFICATIONS");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so notifications that arrived while another
        // screen was on top are cleared again when the member comes back.
        clearUnseenNotifications();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        // The module's own name is the toolbar title; the string resource is used only when the
        // community has no NOTIFICATIONS module.
        Module notificationsModule = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (notificationsModule != null) {
            ToolbarHelper.init(toolbar, notificationsModule.getName());
        } else {
            ToolbarHelper.init(toolbar, getString(R.string.notifications_my_notifications));
        }

        toolbar.inflateMenu(R.menu.notifications_menu);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_notifications_settings) {
                NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                return true;
            }

            // Only the settings item is handled here; false marks any other item as not consumed.
            return false;
        });
    }

    @Override
    public void initList(RecyclerView list) {
        super.initList(list);

        list.setAdapter(adapter);
        list.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        noResultsView.setIcon(R.string.fa_bell);
        noResultsView.setText(R.string.notifications_empty_text);
    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    /**
     * Called by a NotificationView after the server confirmed a delete; removing the last row,
     * taking the count from 1 to 0, switches to the no-results view.
     */
    public void removeNotification(String id) {
        adapter.removeNotification(id);
        setNoResultsVisible(adapter.getItemCount() == 0);
    }

    private void loadNotifications() {
        // A new loader and listener are made per call, and the listener takes the context as it is
        // at this moment.
        new VolleyFeedLoader(new OnNotificationsLoadedListener(getContext()), getContext()).getMyNotifications();
    }

    private void clearUnseenNotifications() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Without a membership there is no counter key or notification group to clear, so nothing
        // is done, the badge included.
        if (meMembership == null) {
            return;
        }

        // Same key as NotificationHelper.createNotification adds each received notification to.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        preferences.edit().remove(meMembership.get_id() + "_" + Util.KEY_NOTIFICATION_COUNTER).apply();

        // Removes the system notifications shown for this membership, selected by its community id
        // and membership id.
        NotificationHelper.cancelAllNotifications(requireContext(), meMembership.getCommunity_id(), meMembership.get_id());

        Activity activity = Util.getActivityByContext(getContext());
        // The badge is refreshed only when the host activity is MainActivity; other hosts are left
        // as they are.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateNotificationsIcon();
        }
    }

    private final class OnNotificationsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Notification[]> {

        private OnNotificationsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Notification[] notifications) {
            // Both indicators are reset because one listener type serves the first load, which
            // shows the loading view, and pull-to-refresh, which shows the spinner.
            setRefreshing(false);
            setLoading(false);

            adapter.setNotifications(notifications);
            // An empty array shows the no-results view; a non-empty one hides it again after an
            // earlier empty result.
            setNoResultsVisible(notifications.length == 0);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The superclass handles the failure first; the adapter keeps what it showed before,
            // so a failed refresh leaves the old list in place.
            super.onRequestFailed(statusCode, errorMessage);
            setRefreshing(false);
            setLoading(false);
        }
    }
}
