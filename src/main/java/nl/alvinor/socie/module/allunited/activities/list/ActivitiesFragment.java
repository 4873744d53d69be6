/*
 * Shows one module's AllUnited activities in a list grouped by day, with a sticky day header and a
 * button that scrolls to today. onViewCreated reads the "module" argument, builds the toolbar, the
 * RecyclerView with an ActivitiesAdapter and two decorations, then starts the feed load, whose
 * listener fills the adapter. When the load ends it hides the loading animation and shows the
 * empty state if needed. On the first filled load the list scrolls to today. Each time the window
 * regains focus, the visible activities that DataController has flagged are fetched one at a time
 * and swapped into their rows.
 */
package nl.alvinor.socie.module.allunited.activities.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.events.WidgetEventDayHeader;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.LocalDate;

public class ActivitiesFragment extends Fragment {

    private View view;
    private Module module;

    private RecyclerView recyclerView;
    private ActivitiesAdapter adapter;

    private OnFocusChangeListener focusChangeListener;

    public ActivitiesFragment() {
        super(R.layout.activities_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module has to be read before the init calls below, because initRecyclerView and both
        // loaders use module.get_id().
        module = (Module) requireArguments().get("module");

        this.view = view;

        // Order matters here: initRecyclerView sets the recyclerView and adapter fields that
        // initStickyHeader and the load listeners use. It also reads the view field assigned just
        // above.
        initToolbar();
        initRecyclerView();
        initStickyHeader();

        loadActivities();

        focusChangeListener = new OnFocusChangeListener();
        // Added through the view's observer while the view is attached, so it lands on the
        // window's observer, which onDestroyView removes it from.
        view.getViewTreeObserver().addOnWindowFocusChangeListener(focusChangeListener);

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_ACTIVITIES");
    }

    @Override
    public void onDestroyView() {
        // The view is already detached from the window here, so its own getViewTreeObserver()
        // would be a new, empty one; the listener sits on the window's observer.
        if (focusChangeListener != null && getActivity() != null) {
            ViewTreeObserver observer = requireActivity().getWindow().getDecorView().getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnWindowFocusChangeListener(focusChangeListener);
            }
        }
        // Cleared so that a second call skips the removal.
        focusChangeListener = null;
        super.onDestroyView();
    }

    private void scrollToToday() {
        // LinearSmoothScroller needs a context, so a fragment that is no longer attached does not
        // scroll.
        if (getContext() == null) {
            return;
        }

        LocalDate today = LocalDate.now();

        // Only date rows are checked, in list order, so the first header dated today or later
        // wins. With headers for two days ago and tomorrow, the list scrolls to tomorrow's header.
        // If every date is in the past, nothing scrolls.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != ActivitiesAdapter.DATE_VIEW_TYPE) {
                continue;
            }

            LocalDate date = adapter.getDateForPosition(i);

            if (date.equals(today) || date.isAfter(today)) {
                // SNAP_TO_START brings the day header to the top of the list instead of merely
                // into view.
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                smoothScroller.setTargetPosition(i);
                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                break;
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }

        ImageView showTodayButton = requireView().findViewById(R.id.show_today_button);

        // A dark solid toolbar colour gets the white calendar icon. A light colour, or a
        // background that is not a ColorDrawable, gets the black one.
        boolean isColorDark = toolbar.getBackground() instanceof ColorDrawable && ColorHelper.isDarkColor(((ColorDrawable) toolbar.getBackground()).getColor());

        @DrawableRes int showTodayIcon = isColorDark ? R.drawable.ic_calendar_today_white : R.drawable.ic_calendar_today_black;

        showTodayButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), showTodayIcon));
        showTodayButton.setOnClickListener(new OnShowTodayClickListener());
        showTodayButton.setVisibility(View.VISIBLE);
    }

    private void initRecyclerView() {
        adapter = new ActivitiesAdapter(module.get_id());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        int spaceHeight = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);

        // Spacing of the three-quarter spacing dimension is drawn only when the item's value and
        // the one before it compare equal under SocieDividerDecoration.
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(spaceHeight) {
            @Override
            protected boolean isSpacingVisible(int viewItem, int previousViewItem) {
                return viewItem == previousViewItem;
            }
        };

        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    private void initStickyHeader() {
        WidgetEventDayHeader headerView = new WidgetEventDayHeader(getContext());
        // One detached header view is reused for every update. It shows the day of the given
        // position through getDateForPosition and is hidden when no date lies at or above that
        // position.
        HeaderItemDecoration.OnUpdateHeaderListener onUpdateHeaderListener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetEventDayHeader>() {
            @Override
            public void onUpdate(WidgetEventDayHeader headerView, int position) {
                LocalDate date = adapter.getDateForPosition(position);
                if (date != null) {
                    headerView.setDate(date.toDateTimeAtStartOfDay());
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        };
        // Receives DATE_VIEW_TYPE, the same type the adapter returns for its date rows.
        HeaderItemDecoration<WidgetEventDayHeader> itemDecoration = new HeaderItemDecoration<>(headerView, onUpdateHeaderListener, ActivitiesAdapter.DATE_VIEW_TYPE);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void loadActivities() {
        OnActivitiesLoadedListener listener = new OnActivitiesLoadedListener(getContext());
        // Each load uses a new loader and listener; the result arrives in
        // OnActivitiesLoadedListener.onResponse.
        new VolleyFeedLoader(listener, getContext()).getAllUnitedActivities(module.get_id());
    }

    private void loadActivity(String activityId) {
        OnActivityLoadedListener listener = new OnActivityLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getAllUnitedActivity(module.get_id(), activityId);
    }

    private class OnShowTodayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            scrollToToday();
        }
    }

    private class OnFocusChangeListener implements ViewTreeObserver.OnWindowFocusChangeListener {
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                reloadChangedActivities();
            }
        }

        private void reloadChangedActivities() {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The first and last visible positions below are available only from a
            // LinearLayoutManager.
            if (!(layoutManager instanceof LinearLayoutManager)) {
                return;
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            // With an empty list both positions are RecyclerView.NO_POSITION (-1), and getItem(-1)
            // returns null, so the loop does nothing.
            for (int i = firstVisible; i <= lastVisible; i++) {
                Object item = adapter.getItem(i);
                if (item instanceof AllUnitedActivity) {
                    AllUnitedActivity activity = (AllUnitedActivity) item;

                    // The key is the module id followed by the activity id. Because the call
                    // removes the flag, each flag triggers at most one reload, and only while the
                    // row is on screen.
                    if (DataController.getInstance().removeObjectIdToUpdate(module.get_id() + activity.id)) {
                        loadActivity(activity.id);
                    }
                }
            }
        }
    }

    private final class OnActivitiesLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity[]> {

        private OnActivitiesLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity... response) {
            // The count is read before setActivities replaces the list, so the scroll to today
            // happens only when the list was empty before this response, as on the first load.
            int itemCount = adapter.getItemCount();

            adapter.setActivities(response);
            if (itemCount == 0) {
                scrollToToday();
            }

            view.findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
            // An empty response array shows the empty-state text, and any other response hides it.
            updateNoResultsView(response.length == 0);
        }

        private void updateNoResultsView(boolean shouldShowEmptyState) {
            // Returns early when the fragment's view is gone, since requireView would throw.
            if (ActivitiesFragment.this.getView() == null) {
                return;
            }

            NoResultsView noResultsView = requireView().findViewById(R.id.no_results_view);

            if (shouldShowEmptyState) {
                noResultsView.setModule(module);
                noResultsView.setText(R.string.allunited_activities_empty_text);
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }
        }
    }

    private final class OnActivityLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedActivity> {

        private OnActivityLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AllUnitedActivity response) {
            // Swaps the freshly loaded activity into its row by id.
            adapter.changeActivity(response);
        }
    }
}
