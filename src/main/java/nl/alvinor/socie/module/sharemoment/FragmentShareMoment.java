/*
 * Lists a module's moments in a refreshable list: either a paged feed or, when a moment_id
 * argument is present, that single moment. onViewCreated reads the arguments first, then
 * loadContents picks the request. The load is repeated when the window regains focus and
 * DataController reports the module id as flagged. In feed mode the first page is requested with
 * skip 0, and scrolling near the end requests the next page at currentSkip. canLoadMore is cleared
 * whenever a request starts and restored only by a response, so at most one page request is
 * outstanding. VolleyFeedLoader is given this fragment as its listener, and the public onMoments*
 * and onRequestFailed methods take the results. The toolbar offers search and a bottom sheet of
 * module actions.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class FragmentShareMoment extends AbstractRefreshListFragment {
    /**
     * Page size for each feed request, both the first one and each appended page.
     */
    private static final int ITEMS_PER_REQUEST = 10;
    /**
     * Paging starts once the last visible row is within this many rows of the adapter's end.
     */
    private static final int ITEMS_FROM_BOTTOM_TO_LOAD_MORE = 5;

    /**
     * Created once and kept for the fragment's life; reloads replace its contents instead of
     * replacing the adapter.
     */
    private final NewMomentsAdapter adapterShareMoment = new NewMomentsAdapter();

    private String momentId;
    private String moduleId;
    /**
     * Number of moments currently shown, used as the skip offset for the next page; for example,
     * after 10 loaded and 10 inserted it is 20.
     */
    private int currentSkip;
    /**
     * False while a request is outstanding or after an empty page, which stops repeated scroll
     * events from firing duplicate page requests.
     */
    private boolean canLoadMore;
    /**
     * Set in initList; it decides whether the about card is shown and whether an empty result
     * shows the no-results view.
     */
    private boolean moduleAboutTextViewed;
    private Notification notification;

    /**
     * When true, the search and more items are hidden from the toolbar.
     */
    private boolean hideMenu;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because the toolbar, list, write-post setup and loadContents all depend
        // on moduleId and momentId.
        readBundle(getArguments());

        initWritePostView();

        loadContents();
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // Reloads only when removeObjectIdToUpdate returns true for this module id.
            if (DataController.getInstance().removeObjectIdToUpdate(moduleId)) {
                loadContents();
            }
        });

        UtilAnalytics.logScreen(getContext(), "MOMENTS", null, null);
    }

    private void readBundle(Bundle bundle) {
        // With no arguments every field keeps its default (null or false), so the fragment falls
        // into feed mode with a null module id.
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
            momentId = bundle.getString("moment_id");
            notification = (Notification) bundle.getSerializable("notification");
            hideMenu = bundle.getBoolean("hideMenu");
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadContents();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.moments_menu);
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }

        // Both icons are tinted with the foreground colour derived from the primary colour, so
        // they match the toolbar theme.
        int foregroundColor = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));
        TextDrawable searchIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        searchIcon.setColor(foregroundColor);
        TextDrawable overflowIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_ellipsis_v);
        overflowIcon.setColor(foregroundColor);

        MenuItem searchMenuItem = toolbar.getMenu().findItem(R.id.search_menu_item);
        searchMenuItem.setIcon(searchIcon);
        // hideMenu hides both search and more; the same pattern is repeated below.
        searchMenuItem.setVisible(!hideMenu);
        searchMenuItem.setOnMenuItemClickListener(item -> {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", moduleId);
            NavigationHelper.navigate(getContext(), R.id.search_moments_fragment, bundle);
            return true;
        });

        MenuItem moreMenuItem = toolbar.getMenu().findItem(R.id.more_menu_item);
        moreMenuItem.setIcon(overflowIcon);
        moreMenuItem.setVisible(!hideMenu);
        moreMenuItem.setOnMenuItemClickListener(menuItem -> {
            showMoreMenu();
            return true;
        });
    }

    @Override
    public void initList(RecyclerView recyclerView) {
        Module module = DataController.getInstance().getModule(moduleId);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The key is made per module by appending moduleId; the default of 0 means the about text
        // was never viewed.
        long moduleAboutTextViewedInMillis = sharedPreferences.getLong("MODULE_ABOUT_TEXT_VIEWED_MILLIS" + moduleId, 0);
        if (module != null && module.about != null && module.about.modified != null) {
            // The about text counts as viewed only if it was viewed after its last change; for
            // example, viewed at 1000 ms and modified at 2000 ms gives false, so the about card
            // shows again.
            moduleAboutTextViewed = new DateTime(moduleAboutTextViewedInMillis).isAfter(module.about.modified);
        } else {
            // Without a modification time, any stored view time (greater than 0) counts as viewed.
            moduleAboutTextViewed = moduleAboutTextViewedInMillis > 0;
        }

        adapterShareMoment.setModule(module);
        adapterShareMoment.setNotification(notification);
        adapterShareMoment.setIsAboutVisible(!moduleAboutTextViewed);

        // Infinite scrolling is turned on only in feed mode; a single moment has nothing to page.
        if (momentId == null) {
            adapterShareMoment.setHasInfiniteScrolling(true);
        }

        // Comment notifications hide the adapter's comments view and write-comment field.
        if (NotificationHelper.isCommentNotification(notification)) {
            adapterShareMoment.setIsCommentsViewHidden(true);
            adapterShareMoment.setIsWriteCommentHidden(true);
        }

        RecyclerScrollLayoutManager mLayoutManager = new RecyclerScrollLayoutManager(getContext());

        int defaultListPadding = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        SocieDividerDecoration dividerItemDecoration = new SocieDividerDecoration(defaultListPadding);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterShareMoment);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleRow = mLayoutManager.findLastVisibleItemPosition();
                int lastItemInList = FragmentShareMoment.this.adapterShareMoment.getItemCount();

                // For example, with 20 items the check fires once the last visible row is 15 or
                // more; it fires on every scroll event, and insertMoments relies on canLoadMore to
                // ignore repeats.
                if (lastVisibleRow >= lastItemInList - ITEMS_FROM_BOTTOM_TO_LOAD_MORE) {
                    FragmentShareMoment.this.onScrollReachedBottom();
                }
            }
        });
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        Module module = DataController.getInstance().getModule(moduleId);

        noResultsView.setModule(module);

        // In single-moment mode an empty result means the moment was not found; otherwise the text
        // depends on whether the user may write moments.
        if (momentId != null) {
            noResultsView.setText(R.string.common_not_found);
        } else {
            noResultsView.setText(ModuleHelper.canUserWriteMoment(module) ? R.string.moments_no_posts : R.string.common_no_posts_shared);
        }
    }

    private void initWritePostView() {
        // Set on click listener for write post when we are not viewing
        // an individual moment
        if (momentId == null) {
            adapterShareMoment.setOnWritePostClickListener(new WritePostView.OnWritePostClickListener() {
                @Override
                public void onWritePostClick(boolean isPoll) {
                    // Opens the add-moment sheet as a child fragment, passing on whether a poll
                    // was chosen.
                    AddMomentBottomSheet.newInstance(FragmentShareMoment.this.moduleId, isPoll)
                            .show(FragmentShareMoment.this.getChildFragmentManager(), "ADD_MOMENT");
                }

                @Override
                public void onPlusButtonClick() {

                }
            });
        }
    }

    private void loadContents() {
        if (momentId != null) {
            loadMoment();
        } else {
            loadMoments();
        }
    }

    private void loadMoments() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getMoments(moduleId, ITEMS_PER_REQUEST, 0, false);
        // Blocks paging until onMomentsLoaded runs.
        canLoadMore = false;
    }

    /**
     * Takes both the feed's first page and the single moment from OnMomentLoadedListener; it
     * replaces the whole list and resets currentSkip to the count received.
     */
    public void onMomentsLoaded(Moment... moments) {
        adapterShareMoment.setMoments(Arrays.asList(moments));

        setRefreshing(false);
        // In single-moment mode this may become true, but insertMoments also requires momentId to
        // be null, so no paging follows.
        canLoadMore = moments.length > 0;
        setLoading(false);
        currentSkip = moments.length;

        // An empty list shows the no-results view only once the about text has been viewed, since
        // otherwise the about card is still listed.
        setNoResultsVisible(moments.length == 0 && moduleAboutTextViewed);
    }

    private void onScrollReachedBottom() {
        insertMoments(currentSkip);
    }

    private void insertMoments(int skip) {
        // Pages only in feed mode and only when no request is pending and the last page was not
        // empty.
        if (canLoadMore && momentId == null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getMoments(moduleId, ITEMS_PER_REQUEST, skip, true);
            // Cleared before the response so further scroll events cannot request the same skip
            // again.
            canLoadMore = false;
        }
    }

    public void onMomentsInserted(Moment... moments) {
        // Appends to the list; an empty page sets canLoadMore to false and ends paging.
        adapterShareMoment.addMoments(Arrays.asList(moments));

        canLoadMore = moments.length > 0;
        currentSkip += moments.length;
    }

    public void onRequestFailed(int statusCode) {
        // Calling with no moments clears the list, stops the refresh and loading indicators and
        // sets currentSkip to 0.
        this.onMomentsLoaded();
        // Paging stays off after a failure until a later reload succeeds.
        canLoadMore = false;
    }

    public void loadMoment() {
        loadMoment(momentId);
    }

    private void loadMoment(String momentId) {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMomentLoadedListener(), getContext());
        volleyFeedLoader.getMoment(moduleId, momentId);
        canLoadMore = false;
    }

    /**
     * Routes the single-moment response into the same path as a feed page.
     */
    private class OnMomentLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Moment> {

        @Override
        public void onResponse(Moment moment) {
            FragmentShareMoment.this.onMomentsLoaded(moment);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A 403 clears the toolbar menu and shows the empty state; any other status falls back
            // to the base listener's handling.
            if (statusCode == 403) {
                getToolbar().getMenu().clear();
                FragmentShareMoment.this.onRequestFailed(403);
            } else {
                super.onRequestFailed(statusCode, errorMessage);
            }
        }
    }


    public void onMomentRemoved(String momentId) {
        adapterShareMoment.removeMoment(momentId);
        // Keeps the skip offset equal to the number still shown; for example, 20 loaded and one
        // removed gives 19 as the next offset.
        currentSkip--;

        UtilAnalytics.logEvent(getContext(), "MOMENT_REMOVED");
    }

    private void showMoreMenu() {
        // Returns early when detached, because the requireContext calls below would throw without
        // a context.
        if (getContext() == null) {
            return;
        }

        Module module = DataController.getInstance().getModule(moduleId);

        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());

        BottomSheetOption addItem = new BottomSheetOption();
        addItem.setIcon(requireContext(), R.string.fa_plus);
        addItem.setLabel(requireContext(),  R.string.moments_write_post);
        addItem.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            AddMomentBottomSheet.newInstance(moduleId).show(getChildFragmentManager(), "ADD_MOMENT");
        });

        BottomSheetOption momentsMediaDocumentsItem = new BottomSheetOption();
        momentsMediaDocumentsItem.setIcon(getContext(), R.string.fa_photo_video);
        momentsMediaDocumentsItem.setLabel(getString(R.string.moments_media_and_documents));
        momentsMediaDocumentsItem.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            NavigationHelper.navigate(getContext(), R.id.moments_media_pager_fragment, bundle);
        });

        BottomSheetOption notificationSettingsItem = new BottomSheetOption();
        notificationSettingsItem.setIcon(requireContext(), R.string.fa_bell);
        notificationSettingsItem.setLabel(requireContext(), R.string.common_notifications_settings);
        notificationSettingsItem.setOnClickListener(view -> {
            genericBottomSheet.dismiss();
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
        });

        List<BottomSheetOption> bottomSheetOptionList = new ArrayList<>();

        // Write post is offered only when the module's preferences allow the user to post.
        if (module != null && module.getPreferences() != null && module.getPreferences().canUserPost) {
            bottomSheetOptionList.add(addItem);
        }

        BottomSheetOption moduleAboutItem = null;

        if (module != null && module.about != null) {
            String aboutTextTitle = module.about.title;
            // An empty about title falls back to the description; if both are empty, the label
            // stays empty.
            aboutTextTitle = TextUtils.isEmpty(aboutTextTitle) && !TextUtils.isEmpty(module.about.description)
                    ? module.about.description : aboutTextTitle;

            moduleAboutItem = new BottomSheetOption();
            moduleAboutItem.setIcon(getContext(), R.string.fa_info_circle);
            moduleAboutItem.setLabel(aboutTextTitle);
            moduleAboutItem.setOnClickListener(view -> {
                genericBottomSheet.dismiss();
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                NavigationHelper.navigate(getContext(), R.id.moments_about_fragment, bundle);
            });
        }
        // Final order is write post (if allowed), media and documents, about (if present), then
        // notification settings.
        bottomSheetOptionList.add(momentsMediaDocumentsItem);


        if (moduleAboutItem != null) {
            bottomSheetOptionList.add(moduleAboutItem);
        }

        bottomSheetOptionList.add(notificationSettingsItem);

        genericBottomSheet.setBottomSheetOptions(bottomSheetOptionList);
        genericBottomSheet.show();
    }
}
