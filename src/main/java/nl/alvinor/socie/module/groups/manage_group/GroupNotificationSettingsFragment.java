/*
 * Shows the notification setting for a group's MOMENTS module together with a warning widget, and
 * loads who follows each group module. onViewCreated reads the group, sets up the toolbar, the
 * setting view and the warning, then sends one followers request per module. Each response stores
 * the module id with its first follower id in moduleIdsWithFollowerIds, the map handed to the
 * setting view, and then refreshes that view. onResume decides whether the warning is shown, so it
 * is checked again each time the screen returns to the foreground, for example after the system
 * notification settings were changed.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;
import nl.alvinor.socie.module.account.notifications.NoNotificationsAccessView;
import nl.alvinor.socie.module.account.notifications.NoTimeLineView;
import nl.alvinor.socie.module.account.notifications.NotificationSettingModuleView;
import nl.alvinor.socie.widget.text.InfoWarningTextWidget;

public class GroupNotificationSettingsFragment extends Fragment {

    /**
     * Maps a module id to its first follower id, or to null when a module has no follower; filled
     * in asynchronously as responses arrive.
     */
    private final Map<String, String> moduleIdsWithFollowerIds = new HashMap<>();

    private AppendedGroup group;
    private NotificationSettingModuleView receiveNotificationsView;
    private LinearLayout notificationContainer;
    private View loadingAnimationViewGroup;
    private InfoWarningTextWidget infoWarningTextWidget;

    public GroupNotificationSettingsFragment() {
        super(R.layout.group_notification_settings_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = requireArguments();
        group = (AppendedGroup) arguments.getSerializable("group");
        notificationContainer = requireView().findViewById(R.id.notification_container);
        receiveNotificationsView = view.findViewById(R.id.receive_notifications_view);
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // initInfoWarningTextWidget has to run here, before onResume, because updateView there
        // sets the visibility of the widget it creates.
        initToolbar();
        initNotificationView(receiveNotificationsView);
        initInfoWarningTextWidget();
        loadFollowers();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void initToolbar() {
        int color = ContextCompat.getColor(requireContext(), R.color.white);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, color);
    }

    private void initNotificationView(NotificationSettingModuleView notificationSettingView) {
        notificationSettingView.setNameText(R.string.notifications_settings_name);

        // Without a MOMENTS module the view gets no module and no map, and disableSwitch is called
        // instead.
        GroupModuleResponse groupModuleResponse = GroupHelper.getModule(group, ModuleType.MOMENTS);
        if (groupModuleResponse != null) {
            notificationSettingView.setModule(ModuleHelper.getModule(groupModuleResponse));
            notificationSettingView.setModuleIdsWithFollowerIds(moduleIdsWithFollowerIds);
        } else {
            notificationSettingView.disableSwitch(false);
        }
    }

    private void initInfoWarningTextWidget() {
        // Example: a group with a MOMENTS module gets NoNotificationsAccessView; a group without
        // one gets NoTimeLineView with text set from the group.
        if (isTimeLineVisible()) {
            infoWarningTextWidget = new NoNotificationsAccessView(getContext());
        } else {
            infoWarningTextWidget = new NoTimeLineView(getContext());
            ((NoTimeLineView) infoWarningTextWidget).setText(group);
        }

        // Index 0 places the warning above everything else in the container.
        notificationContainer.addView(infoWarningTextWidget, 0);
    }

    private void loadFollowers() {
        // Sends one request per module. The loading overlay is hidden by whichever response or
        // failure arrives first.
        for (GroupModuleResponse moduleResponse : group.modules) {
            // Each listener keeps its own module id, so responses arriving in any order land under
            // the right key.
            OnFollowersLoadedListener followersLoadedListener = new OnFollowersLoadedListener(moduleResponse._id);
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(followersLoadedListener, getContext());
            volleyFeedLoader.getFollowers("module_id", moduleResponse._id, "CONTENT");
        }
    }

    private void updateView() {
        // Example: MOMENTS present and notifications enabled hides the warning; notifications
        // turned off, or no MOMENTS module, shows it.
        if (isTimeLineVisible() && NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            infoWarningTextWidget.setVisibility(View.GONE);
        } else {
            infoWarningTextWidget.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTimeLineVisible() {
        return GroupHelper.getModule(group, ModuleType.MOMENTS) != null;
    }

    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private final String moduleId;

        private OnFollowersLoadedListener(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void onResponse(Follower... followers) {

            String followerId = null;
            // A null or empty array stores null for the module; with several followers only the
            // first id is kept.
            if (followers != null && followers.length > 0) {
                followerId = followers[0].get_id();
            }

            moduleIdsWithFollowerIds.put(moduleId, followerId);

            receiveNotificationsView.updateView();
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // A failed request leaves no entry for its module in the map.
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
