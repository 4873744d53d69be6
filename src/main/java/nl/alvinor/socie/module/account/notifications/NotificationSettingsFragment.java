/*
 * Builds the notification settings screen and keeps it in step with the server's follow state.
 * onViewCreated ties the push switch to the module list's visibility, takes the list's first
 * visibility from the stored push preference, and shows the event reminder row only when an events
 * module exists. initModuleViews then adds one module view per followable module and asks the
 * server for that module's CONTENT followers. Each answer reaches an inner listener that writes
 * the follower id into the map all module views share, redraws that one view and hides the loading
 * view, while onResume re-checks whether the system lets the app post notifications.
 */
package nl.alvinor.socie.module.account.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The member's notification settings in this community: push on or off, event reminders, and one
 * follow switch per module that can be followed. The module switches only show while push is on.
 */
public class NotificationSettingsFragment extends Fragment {

    /**
     * moduleId → followerId of the first follower, or null when the module is not followed. The
     * module views read this map through the shared reference.
     */
    private final Map<String, String> moduleIdsWithFollowerIds = new HashMap<>();

    /**
     * Made visible by onResume while the system blocks the app's notifications.
     */
    private NoNotificationsAccessView noNotificationsAccessView;
    private LinearLayout modulesContainer;
    /**
     * Hidden by the first follower answer or failure, or at once when no module can be followed.
     */
    private View loadingAnimationView;

    /**
     * Giving the layout id to Fragment makes it inflate the view itself, which is why the views
     * are looked up in onViewCreated.
     */
    public NotificationSettingsFragment() {
        super(R.layout.notification_settings_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_notifications_settings));

        noNotificationsAccessView = view.findViewById(R.id.no_notifications_access_view);
        modulesContainer = view.findViewById(R.id.modules_container);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        NotificationSettingGlobalView globalView = view.findViewById(R.id.global_notification_setting_view);
        // Only the visibility follows the switch here; the starting state comes from the saved
        // push preference on the next lines.
        globalView.setOnCheckedChangeListener((buttonView, isChecked) -> modulesContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        boolean isPushEnabled = DataController.getInstance().getMeMembership().getPreferences().isPushEnabled();
        modulesContainer.setVisibility(isPushEnabled ? View.VISIBLE : View.GONE);

        // Event reminders only matter when the community has events.
        View eventReminderView = view.findViewById(R.id.event_reminder_setting_view);
        eventReminderView.setVisibility(ModuleHelper.hasModuleType("EVENTS") ? View.VISIBLE : View.GONE);

        initModuleViews();

        UtilAnalytics.logScreen(getContext(), "NOTIFICATION_SETTINGS");
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the warning goes away after returning from the system
        // notification settings.
        boolean areNotificationsEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
        noNotificationsAccessView.setVisibility(areNotificationsEnabled ? View.GONE : View.VISIBLE);
    }

    private void initModuleViews() {
        // With nothing to follow no request is sent, so nothing else would hide the loader.
        if (ModuleHelper.getFollowableModules().isEmpty()) {
            loadingAnimationView.setVisibility(View.GONE);
            return;
        }

        // One request per module; the loading view is hidden by whichever response or failure
        // arrives first.
        for (Module module : ModuleHelper.getFollowableModules()) {
            NotificationSettingModuleView moduleView = new NotificationSettingModuleView(requireContext());
            moduleView.setModule(module);
            moduleView.setModuleIdsWithFollowerIds(moduleIdsWithFollowerIds);
            modulesContainer.addView(moduleView);

            // Each listener carries its own module id and view, so answers arriving in any order
            // update the right row.
            OnFollowersLoadedListener followersLoadedListener = new OnFollowersLoadedListener(module.get_id(), moduleView);
            new VolleyFeedLoader(followersLoadedListener, getContext()).getFollowers("module_id", module.get_id(), "CONTENT");
        }
    }

    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private final String moduleId;
        private final NotificationSettingModuleView moduleView;

        private OnFollowersLoadedListener(String moduleId, NotificationSettingModuleView moduleView) {
            this.moduleId = moduleId;
            this.moduleView = moduleView;
        }

        @Override
        public void onResponse(Follower... followers) {
            // Only the first follower counts: followers [A, B] store A's id, while a null or empty
            // array stores null, meaning the module is not followed.
            String followerId = null;
            if (followers != null && followers.length > 0) {
                followerId = followers[0].get_id();
            }

            // HashMap accepts the null value, so the module's key is present even when it is not
            // followed.
            moduleIdsWithFollowerIds.put(moduleId, followerId);

            // Only this module's view is redrawn; the other views wait for their own answers.
            moduleView.updateView();
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The failure still goes through the base listener's handling, and the loader is then
            // hidden so a refused request does not leave the screen loading.
            super.onRequestFailed(statusCode, errorMessage);
            loadingAnimationView.setVisibility(View.GONE);
        }
    }
}
