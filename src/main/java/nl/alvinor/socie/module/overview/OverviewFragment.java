/*
 * Shows a module's overview as a list of widgets sent by the server, with pull to refresh, a
 * floating action button and an empty view. On creation it uses the widget array cached in
 * DataController if there is one; otherwise it requests the widgets. Each response is copied into
 * the widgets field and rendered by updateWidgets. Rendering filters the server widgets, hands the
 * action menu widget to the floating button and may insert one local prompt widget after the last
 * image, events or message widget. Reloads happen on pull to refresh, on any activity result, and
 * on regaining window focus when DataController has flagged the module.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.overview.ActionMenuWidgetResponse;
import nl.alvinor.socie.model.modules.overview.EventsNowWidgetResponse;
import nl.alvinor.socie.model.modules.overview.EventsRegisterWidgetResponse;
import nl.alvinor.socie.model.modules.overview.ImageWidgetResponse;
import nl.alvinor.socie.model.modules.overview.MessageWidgetResponse;
import nl.alvinor.socie.model.modules.overview.OverviewWidgetResponse;
import nl.alvinor.socie.model.modules.overview.SponsorWidgetResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;

import org.joda.time.DateTime;

public class OverviewFragment extends Fragment {

    private static final int RECYCLER_VIEW_ITEM_VIEW_CACHE_SIZE = 20;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView widgetsRecyclerView;
    private OverviewWidgetsAdapter widgetsAdapter;
    private OverviewDividerDecoration widgetsDividerDecoration;
    private OverviewActionButton floatingActionButton;
    private View loadingAnimationView;

    private OverviewWidgetResponse[] widgets;
    private NoResultsView noResultsView;
    private Module module;

    public OverviewFragment() {
        super(R.layout.overview_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");
        // A cached array is shown at once, with no request and no loading animation; a null one
        // triggers loadWidgets instead.
        widgets = DataController.getInstance().overviewWidgets;

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        widgetsRecyclerView = view.findViewById(R.id.widgets_recycler_view);
        floatingActionButton = view.findViewById(R.id.floating_action_button);
        noResultsView = view.findViewById(R.id.no_results_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        setupSwipeRefreshLayout();
        setupWidgetsRecyclerView();

        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // The reload runs only when removeObjectIdToUpdate returns true for this module's id,
            // not on every focus change.
            if (DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                loadWidgets();
            }
        });

        if (widgets == null) {
            loadWidgets();
        } else {
            updateWidgets();

            // On the other branch the loading animation stays visible until
            // OnWidgetsLoadedListener hides it after a response or a failure.
            loadingAnimationView.setVisibility(View.GONE);
        }

        UtilAnalytics.logScreen(getContext(), "OVERVIEW", null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result from a started activity reloads the widgets, whatever its request or result
        // code.
        loadWidgets();
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void setupSwipeRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWidgets();
            }
        });
    }

    private void setupWidgetsRecyclerView() {
        RecyclerScrollLayoutManager widgetsLayoutManager = new RecyclerScrollLayoutManager(getContext());
        widgetsRecyclerView.setLayoutManager(widgetsLayoutManager);

        widgetsAdapter = new OverviewWidgetsAdapter(module.get_id());
        widgetsRecyclerView.setAdapter(widgetsAdapter);

        // The decoration is kept in a field because updateWidgets changes its extra bottom space.
        widgetsDividerDecoration = new OverviewDividerDecoration(getContext());
        widgetsRecyclerView.addItemDecoration(widgetsDividerDecoration);
        widgetsRecyclerView.setHasFixedSize(true);
        // Up to 20 item views that scroll off screen are kept ready for reuse before they are
        // recycled.
        widgetsRecyclerView.setItemViewCacheSize(RECYCLER_VIEW_ITEM_VIEW_CACHE_SIZE);
        widgetsRecyclerView.setDrawingCacheEnabled(true);
        widgetsRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        widgetsRecyclerView.setNestedScrollingEnabled(false);
    }

    private void loadWidgets() {
        VolleyFeedLoader.SocieVolleyFeedListener<OverviewWidgetResponse[]> overviewWidgetsListener = new OnWidgetsLoadedListener(getContext());
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(overviewWidgetsListener, getContext());
        volleyFeedLoader.getOverviewWidgets(module.get_id());
    }

    /**
     * Lets other code render the visible overview again from the widgets it already holds, without
     * a new request. It looks in the selected navigation host of MainActivity and updates only the
     * first OverviewFragment found there; it does nothing if the host is not added or the activity
     * is of another type.
     */
    public static void updateWidgets(Context context) {
        Activity activity = Util.getActivityByContext(context);
        if (activity instanceof MainActivity) {
            NavHostFragment selectedFragment = ((MainActivity) activity).getSelectedFragment();
            if (selectedFragment.isAdded()) {
                List<Fragment> childFragments = selectedFragment.getChildFragmentManager().getFragments();
                for (Fragment childFragment : childFragments) {
                    if (childFragment instanceof OverviewFragment) {
                        ((OverviewFragment) childFragment).updateWidgets();
                        break;
                    }
                }
            }
        }
    }

    private void updateWidgets() {
        // The button and the extra bottom space are reset before the context check, so a render
        // that finds no action menu leaves neither of them behind.
        floatingActionButton.setVisibility(View.GONE);
        widgetsDividerDecoration.setAdditionalBottomSpace(0);

        if (getContext() == null) {
            return;
        }

        List<OverviewWidgetResponse> widgetsList = new ArrayList<>();
        // Index where a local prompt widget goes; it stays 0, the top of the list, unless one of
        // the listed widget types appears.
        int pushItemToIndex = 0;

        if (widgets != null) {
            for (OverviewWidgetResponse widget : widgets) {
                // Action menu widgets never enter the list; they become the button's menu, and if
                // several appear, the last one sets it.
                if (widget instanceof ActionMenuWidgetResponse) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    floatingActionButton.setActionMenu((ActionMenuWidgetResponse) widget);

                    // The space is applied after layout, because the button's height is known only
                    // once it has been measured.
                    updateAdditionalBottomSpaceForFloatingActionButton();
                } else if (widget instanceof SponsorWidgetResponse) {
                    // A sponsor widget with no advertisements for this module is dropped and does
                    // not move the prompt index.
                    if (AdvertisementHelper.hasAdvertisement(module.get_id())) {
                        // Show sponsor widget only if the advertisements module contains advertisements.
                        widgetsList.add(widget);
                    }
                } else {
                    widgetsList.add(widget);

                    // Add SocieWidgets to use position to add the other widgets
                    if (widget instanceof ImageWidgetResponse
                            || widget instanceof EventsNowWidgetResponse
                            || widget instanceof EventsRegisterWidgetResponse
                            || widget instanceof MessageWidgetResponse) {
                        // Taking the size just after adding points past this widget, so the prompt
                        // lands right after the last such widget. For example, with Image, Message
                        // and then one other widget, the index ends at 2 and the prompt goes
                        // before the third widget.
                        pushItemToIndex = widgetsList.size();
                    }
                }
            }
        }

        // At most one prompt widget is added, checked in this order: push, avatar, notification
        // settings, app rating.
        if (shouldShowPushNotificationWidget()) {
            widgetsList.add(pushItemToIndex, new PushNotificationWidgetResponse());
        } else if (shouldShowAvatarWidget()) {
            widgetsList.add(pushItemToIndex, new AvatarWidgetWidgetResponse());
        } else if (shouldShowNotificationSettingsWidget()) {
            widgetsList.add(pushItemToIndex, new NotificationSettingsWidgetResponse());
        } else if (shouldShowAppRatingWidget()) {
            widgetsList.add(pushItemToIndex, new AppRatingWidgetResponse());
        }


        // A prompt widget counts here, so a failed load can still show a list holding only that
        // prompt and no empty view.
        if (widgetsList.isEmpty()) {
            noResultsView.setModule(module);
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }

        widgetsAdapter.setWidgets(widgetsList);
    }

    private boolean shouldShowPushNotificationWidget() {
        boolean showWidget = false;
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership != null) {
            // The key is per membership. A missing value reads as 0, the epoch, which is always
            // more than a month ago, so a member never prompted qualifies.
            long promptLastMillis = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getLong(meMembership.get_id() + "_notification_prompted", 0);

            if (ModuleHelper.hasModuleType("NOTIFICATIONS")
                    && !meMembership.getPreferences().isPushEnabled()
                    && new DateTime(promptLastMillis).isBefore(DateTime.now().minusMonths(1))) {
                showWidget = true;
            }
        }

        return showWidget;
    }

    private boolean shouldShowAvatarWidget() {
        boolean showWidget = false;
        Membership meMembership = DataController.getInstance().getMeMembership();

        // The avatar widget is considered only when the membership can be edited through the
        // members module.
        if (meMembership != null && MembershipHelper.isMembershipEditableByMembersModule()) {
            long promptLastMillis = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getLong(meMembership.get_id() + "_avatar_prompted", 0);

            // An avatar counts as present if the person has either a photo or an image id; a null
            // person counts as having none.
            boolean hasAvatar = meMembership.getPerson() != null
                    && (!TextUtils.isEmpty(meMembership.getPerson().getPhoto())
                    || !TextUtils.isEmpty(meMembership.getPerson().getImage_id()));

            if (SocieAuthHandler.getInstance().hasRole("user")
                    && !hasAvatar) {
                // Six months must pass since the stored prompt time, against one month for the
                // push prompt.
                if (new DateTime(promptLastMillis).isBefore(DateTime.now().minusMonths(6))) {
                    showWidget = true;
                }
            }
        }

        return showWidget;
    }

    /**
     * These four empty subclasses mark the local prompt widgets that updateWidgets inserts; only
     * their type sets them apart.
     */
    public static class PushNotificationWidgetResponse extends OverviewWidgetResponse {

        private static final long serialVersionUID = 215852079928495828L;
    }


    public static class AvatarWidgetWidgetResponse extends OverviewWidgetResponse {

        private static final long serialVersionUID = 206706008031602304L;
    }

    public static class NotificationSettingsWidgetResponse extends OverviewWidgetResponse {

        private static final long serialVersionUID = 7873210251169781235L;
    }

    public static class AppRatingWidgetResponse extends OverviewWidgetResponse {

        private static final long serialVersionUID = 6710132198200496795L;
    }

    // Shows the notification settings widget when push is enabled, there are followable modules and it was not prompted in the last six months
    private boolean shouldShowNotificationSettingsWidget() {
        boolean showWidget = false;
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership != null) {
            long promptLastMillis = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getLong(meMembership.get_id() + "_notification_settings_prompted", 0);

            if (ModuleHelper.hasModuleType("NOTIFICATIONS")
                    && meMembership.getPreferences().isPushEnabled()
                    && !ModuleHelper.getFollowableModules().isEmpty()
                    && new DateTime(promptLastMillis).isBefore(DateTime.now().minusMonths(6))) {
                showWidget = true;
            }
        }

        return showWidget;
    }

    private boolean shouldShowAppRatingWidget() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        DateTime now = DateTime.now();
        // This key holds the time after which the rating prompt may show, not the time it was last
        // shown.
        long lastPromptMillis = sharedPrefs.getLong("app_rating_prompt", 0);

        // On the first check nothing is stored yet, so the earliest showing is set one month ahead
        // and the widget is skipped. For example, a first check on day 0 stores day 30, and the
        // widget shows on checks after that.
        if (lastPromptMillis == 0) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong("app_rating_prompt", now.plusMonths(1).getMillis());
            editor.apply();
            return false;
        } else {
            DateTime promptedAt = new DateTime(lastPromptMillis);

            return promptedAt.isBefore(now);
        }
    }

    /**
     * The one-shot listener is added only while the view exists and its observer is alive;
     * otherwise no bottom space is added.
     */
    private void updateAdditionalBottomSpaceForFloatingActionButton() {
        if (getView() != null) {
            ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new UpdateAdditionalBottomSpaceGlobalLayoutListener());
            }
        }
    }

    private class UpdateAdditionalBottomSpaceGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (getView() == null) {
                return;
            }

            // The listener removes itself on the first layout pass, so the space is set once per
            // call.
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.spacing);
            // The standard spacing plus the button height lets the last widget scroll clear of the
            // button; for example, 16 px of spacing and a 56 px button give 72 px.
            widgetsDividerDecoration.setAdditionalBottomSpace(defaultSpacing + floatingActionButton.getHeight());
        }
    }

    private final class OnWidgetsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<OverviewWidgetResponse[]> {

        private OnWidgetsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(OverviewWidgetResponse... responses) {
            // The field gets its own array rather than the one passed in.
            widgets = responses.clone();

            updateWidgets();

            // Both indicators are cleared here, whether the load came from a pull to refresh, the
            // first load or a reload.
            swipeRefreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
        }

        /**
         * Calling onResponse with no arguments passes an empty array, so earlier widgets are
         * dropped and only a prompt widget or the empty view remains.
         */
        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Handle a failed request as an empty response.
            onResponse();
        }
    }
}
