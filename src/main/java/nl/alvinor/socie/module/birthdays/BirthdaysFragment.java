/*
 * Shows the birthdays of one module in a vertical list with pull-to-refresh. The module id comes
 * from the arguments or, failing that, from the module of type BIRTHDAYS. loadBirthdays runs on
 * creation, on swipe and when the window regains focus. Each response parses the date strings,
 * hands the list to the adapter, hides the loading and refresh indicators and toggles the empty
 * view. Only the first response also smooth-scrolls to the first birthday that falls today.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.Birthday;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Fragment that shows the user a list of birthdays of members.
 * */
public class BirthdaysFragment extends Fragment {

    private RecyclerView birthdaysRecyclerView;

    private BirthdaysAdapter birthdaysAdapter;
    private String moduleId;
    private SwipeRefreshLayout refreshLayout;
    private View loadingAnimationView;

    private View emptyContainer;
    private View emptyContentTextView;

    /**
     * Cleared after the first response, so later reloads do not scroll again.
     */
    private boolean scrollToTodayAfterLoading = true;

    public BirthdaysFragment() {
        super(R.layout.birthdays_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments() throws when the fragment was created without arguments, even though
        // the module id inside them is optional.
        if(requireArguments().getString("module_id") != null) {
            this.moduleId = requireArguments().getString("module_id");
        } else {
            // The result of getModuleByType is used without a null check, so a birthdays module
            // must exist here.
            this.moduleId = DataController.getInstance().getModuleByType(String.valueOf(ModuleType.BIRTHDAYS)).get_id();
        }
        this.birthdaysRecyclerView = view.findViewById(R.id.birthdays_recycler_view);
        this.refreshLayout = view.findViewById(R.id.refresh_layout);
        this.loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        this.emptyContainer = view.findViewById(R.id.empty_container);
        this.emptyContentTextView = view.findViewById(R.id.empty_content_text_view);

        // All views are looked up before the setup steps that use them. moduleId must also be set
        // first, for the toolbar and the adapter.
        initToolbar();
        setupRefreshLayout();
        setupRecyclerView();
        setupEmptyContentClickListener();
        // Regaining window focus reloads through the same path as swipe-to-refresh.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadBirthdays);

        loadBirthdays();

        UtilAnalytics.logScreen(getContext(), "BIRTHDAYS", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(item -> {
            // Only the notification settings item is handled; other items return false so the
            // default handling applies.
            if (item.getItemId() == R.id.action_notifications_settings) {
                NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                return true;
            } else {
                return false;
            }
        });
        ToolbarHelper.init(toolbar);

        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            toolbar.setTitle(module.getName());

            // The notification settings item is shown only if this module type can be followed.
            boolean canLinkTopic = ModuleHelper.canFollowModuleType(module.getType());
            toolbar.getMenu().findItem(R.id.action_notifications_settings).setVisible(canLinkTopic);
        }
    }

    /**
     * Sets the SwipeRefreshLayout to reload all birthdays if it is swiped down.
     * */
    private void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadBirthdays();
            }
        });
    }

    /**
     * Sets the layout manager of the {@link #birthdaysRecyclerView} to a {@link LinearLayoutManager} and initializes the {@link #birthdaysAdapter} with the correct values.
     * */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        birthdaysRecyclerView.setLayoutManager(layoutManager);

        this.birthdaysAdapter = new BirthdaysAdapter(moduleId);
        birthdaysRecyclerView.setAdapter(birthdaysAdapter);

        // spacing_half, in pixels, is passed as the divider's vertical margin.
        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration decoration = new SocieDividerDecoration(verticalMargin);
        birthdaysRecyclerView.addItemDecoration(decoration);
    }

    /**
     * Asynchronously loads the birthdays of this module.
     * */
    private void loadBirthdays() {
        // Each load builds its own listener and loader, and its response is handled in
        // OnBirthdaysLoadedListener.onResponse.
        OnBirthdaysLoadedListener feedListener = new OnBirthdaysLoadedListener(getContext());
        VolleyFeedLoader loader = new VolleyFeedLoader(feedListener, getContext());
        loader.getBirthdays(moduleId);
    }

    /**
     * Sets the onClick for the empty content presented when no birthdays are present.
     * */
    private void setupEmptyContentClickListener() {
        emptyContentTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
            }
        });
    }

    /**
     * A non-static inner class, so it reaches the fragment's views, adapter and scroll flag
     * directly.
     */
    private final class OnBirthdaysLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Birthday[]> {

        private OnBirthdaysLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Birthday... birthdays) {
            // The list is a fixed-size view over the response array.
            List<Birthday> birthdayList = Arrays.asList(birthdays);
            // Dates must be parsed before the search for today below, because that search reads
            // getBirthday().
            updateBirthdays(birthdayList);

            birthdaysAdapter.setBirthdays(BirthdaysFragment.this.getContext(), birthdayList);

            // Both indicators are turned off on every response, whether it comes from the first
            // load or a refresh.
            refreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);
            if (birthdays.length == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
            }

            /*
             * Scroll to the first occurrence of today, if this operation was not already performed before.
             * */
            if (scrollToTodayAfterLoading) {
                // If the server response does not contain today's birthday, this also will not scroll anywhere.
                for (int i = 0; i < birthdayList.size(); i++) {
                    Birthday birthday = birthdayList.get(i);

                    // Today is matched by year and day of year against the current time, which is
                    // read again on each pass.
                    if (birthday.getBirthday() != null && birthday.getBirthday().getYear() == DateTime.now().getYear() && birthday.getBirthday().getDayOfYear() == DateTime.now().getDayOfYear()) {
                        // No scrolling when today's birthday is the first item; the target position is offset by one.
                        if (i > 0) {
                            // For example, a first match at index 3 targets position 4.
                            scrollToPosition(i + 1);
                        }

                        break;
                    }
                }

                // Set to false even when no birthday falls today, so the search runs at most once
                // per fragment instance.
                scrollToTodayAfterLoading = false;
            }
        }

        /**
         * Adds a {@link DateTime} for every {@link Birthday#birthdayString} in which the birthdays string is parsed.
         * */
        private void updateBirthdays(List<Birthday> birthdays) {
            // Date strings must be in yyyy-MM-dd form. Joda's parseDateTime throws
            // IllegalArgumentException for any other text, which stops the whole update.
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

            for (Birthday birthday : birthdays) {
                // Skip birthdays without a date string.
                if (birthday.birthdayString == null) {
                    continue;
                }

                // A date-only pattern parses to midnight at the start of that day in the default
                // time zone.
                birthday.setBirthday(dateTimeFormatter.parseDateTime(birthday.birthdayString));
            }
        }

        private void scrollToPosition(int position) {
            Context context = BirthdaysFragment.this.getContext();
            // Nothing scrolls if the fragment is no longer attached or the list has no layout
            // manager.
            if (context != null) {
                RecyclerView.SmoothScroller smoothScroller = new BirthdayScroller(context);
                smoothScroller.setTargetPosition(position);

                RecyclerView.LayoutManager layoutManager = birthdaysRecyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            }
        }
    }

    /**
     * Small implementation that ensures that the vertical snap position starts at the top of the recycler view instead of the center.
     * */
    private static final class BirthdayScroller extends LinearSmoothScroller {

        private BirthdayScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
