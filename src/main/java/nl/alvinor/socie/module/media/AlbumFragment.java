/*
 * Shows one media album as a photo grid under a transparent toolbar, and lets the user follow it
 * for notifications, upload photos, and edit, remove, report or open it elsewhere depending on the
 * album type. onViewCreated resolves the album from its arguments or the DataController cache,
 * builds the adapter, toolbar and grid, and then calls loadAlbum. loadAlbum fetches the album and,
 * from the response, runs loadPhotos, loadFollowers and updateMenu. The fields album, albumId,
 * moduleId, pageId and followerId are shared by all request callbacks, and updateMenu has to run
 * after any of them changes so the toolbar items match. Uploads and removals mark module types and
 * ids in DataController so other screens reload.
 */
package nl.alvinor.socie.module.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.spannedgridlayoutmanager.SpanSize;
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.media.add_photos.AddPhotosFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class AlbumFragment extends Fragment {
    /**
     * Argument key for a serialized MediaAlbum; when it is absent, onViewCreated reads the
     * module_id, page_id and album_id strings instead.
     */
    private final static String ALBUM_EXTRA_NAME = "album";

    /**
     * Number of off-screen item views the RecyclerView keeps bound before recycling them; applied
     * in setupPhotosRecyclerView.
     */
    private final static int ITEM_VIEW_CACHE_SIZE = 20;
    /**
     * Upper bound for the toolbar background alpha, on the 0 to 255 scale of color ints, reached
     * after MAX_ALPHA_Y_SCROLL_POSITION pixels of scroll.
     */
    private final static int MAX_ALPHA = 242;
    /**
     * Scroll distance in pixels over which the toolbar alpha rises linearly from 0 to MAX_ALPHA;
     * see setupScrollView.
     */
    private final static int MAX_ALPHA_Y_SCROLL_POSITION = 200;

    private Toolbar toolbar;
    /**
     * Current toolbar background color, 0 (fully transparent) until the grid scrolls; kept so
     * setupToolbar can derive a matching icon color when it runs again.
     */
    private int toolbarBackgroundColor = 0;
    private RecyclerView photosRecyclerView;
    private AlbumPhotosAdapter albumPhotosAdapter;
    /**
     * Can stay null when the fragment is built from ids and the DataController cache has no entry,
     * until loadAlbum's response replaces it; updateMenu, loadPhotos and loadFollowers check for
     * null before using it.
     */
    private MediaAlbum album;
    private String albumId;
    private String moduleId;
    private String pageId;
    /**
     * Id of this user's follower record for the album. A non-null value means notifications are
     * on; it decides which bell item updateMenu shows and which record disableNotifications
     * deletes.
     */
    private String followerId;
    /**
     * Count of upload responses received in the current batch; reset in onMediaFilesPicked and
     * compared with the batch size to detect the last one.
     */
    private int photosUploadedCount;
    /**
     * Set when a batch finishes uploading, so that the next page-album photo load scrolls to the
     * new photos; that load then clears it.
     */
    private boolean scrollToBottomAfterLoadingPhotos;

    public AlbumFragment() {
        super(R.layout.album_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // There are two ways in: a full album object, or three ids with the album taken from the
        // DataController cache, which may return null.
        if(requireArguments().containsKey(ALBUM_EXTRA_NAME)) {
            album = (MediaAlbum) requireArguments().getSerializable(ALBUM_EXTRA_NAME);
            moduleId = album.module_id;
            pageId = album.getPage_id();
            albumId = album.get_id();
        } else {
            moduleId = requireArguments().getString("module_id");
            pageId = requireArguments().getString("page_id");
            albumId = requireArguments().getString("album_id");
            album = DataController.getInstance().getPageMediaAlbum(albumId);
        }

        // The adapter is created before the grid setup because setupPhotosRecyclerView attaches
        // it; its add-photos click listener leads to the same addPhotos flow as the toolbar item.
        albumPhotosAdapter = new AlbumPhotosAdapter(moduleId);
        albumPhotosAdapter.setAlbum(album);
        albumPhotosAdapter.setOnAddPhotosClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhotos();
            }
        });

        toolbar = requireView().findViewById(R.id.toolbar);
        photosRecyclerView = requireView().findViewById(R.id.photos_recycler_view);

        setupToolbar();
        setupScrollView();
        setupPhotosRecyclerView();
        // Starts with the dark colors because this fragment is the one being shown;
        // onPrimaryNavigationFragmentChanged switches them as focus moves.
        updateBottomNavigationColor(true);

        // The cached or argument album is shown at once through the adapter, and loadAlbum then
        // replaces it with the server copy.
        loadAlbum();

        UtilAnalytics.logScreen(getContext(), "MEDIA_ALBUM", "album_id", albumId);
        // Reloads only when DataController.removeObjectIdToUpdate(albumId) returns true. This
        // fragment itself flags module and page ids with setObjectIdToUpdate, not albumId.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if(DataController.getInstance().removeObjectIdToUpdate(albumId)) {
                loadAlbum();
            }
        });
    }

    /**
     * Recomputes toolbar item visibility from followerId and album, so it has to be called after
     * either of them changes. Returns early when the toolbar has no menu.
     */
    private void updateMenu() {
        Menu menu = toolbar.getMenu();

        if(menu == null) {
            return;
        }

        // The bell-slash item starts a follow and the bell item stops it, so followerId selects
        // exactly one of them.
        boolean isFollowing = this.followerId != null;

        menu.findItem(R.id.notifications_off_item).setVisible(!isFollowing);
        menu.findItem(R.id.notifications_on_item).setVisible(isFollowing);

        // Hides both notification items for a null album and for any type other than SOCIE,
        // overriding the choice above; for example, a FLICKR album shows neither bell.
        if(album == null || album.getType() == null || !album.getType().equalsIgnoreCase("SOCIE")) {
            menu.findItem(R.id.notifications_off_item).setVisible(false);
            menu.findItem(R.id.notifications_on_item).setVisible(false);
        }

        menu.findItem(R.id.add_photos_item).setVisible(album != null && album.canAddPhotos);
    }

    /**
     * On success, stores the new follower id from the response so that disableNotifications can
     * delete it later, then swaps the bell items through updateMenu.
     */
    private void enableNotifications() {
        final VolleyFeedLoader.SocieVolleyFeedListener<KeyId> followerListener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(getContext()) {
            @Override
            public void onResponse(KeyId response) {
                followerId = response.get_id();
                updateMenu();

                ToastHelper.showSocieToast(getContext(), getString(R.string.media_album_receive_notifications));

                UtilAnalytics.logEvent(getContext(), "ALBUM_FOLLOW");
            }
        };

        NotificationHelper.enableNotifications(getContext(), moduleId, "PHOTO", "album_id", albumId, followerListener);
    }

    /**
     * Deletes the follower record by followerId and, on success, clears it so updateMenu shows the
     * bell-slash item again. It is reached only from the bell item, which updateMenu shows only
     * while followerId is set.
     */
    private void disableNotifications() {
        VolleyFeedLoader.SocieVolleyFeedListener<Void> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void response) {
                followerId = null;
                updateMenu();

                ToastHelper.showSocieToast(getContext(), getString(R.string.common_notifications_stop));

                UtilAnalytics.logEvent(getContext(), "ALBUM_UNFOLLOW");
            }
        };

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
        feedLoader.deleteFollower(followerId);
    }

    private void setupScrollView() {
        // Despite the local name, this is the txtPrimary color; only its alpha changes with
        // scroll.
        final int white = ContextCompat.getColor(getContext(), R.color.txtPrimary);

        photosRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // RecyclerView reports only scroll deltas, so the listener keeps its own running
            // offset, starting at 0 each time setupScrollView attaches a new listener.
            private int scrollY;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                this.scrollY += dy;
                // Clamped so that negative deltas past the top cannot make the offset, and
                // therefore the alpha, negative.
                this.scrollY = Math.max(0, this.scrollY);

                // Linear ramp: scrollY 100 gives 100 * 242 / 200 = 121, and scrollY 300 gives 363,
                // which the next line caps to 242. The multiplication comes before the division so
                // small offsets are not truncated to 0.
                int toolbarBackgroundAlpha = this.scrollY * MAX_ALPHA / MAX_ALPHA_Y_SCROLL_POSITION;
                toolbarBackgroundAlpha = Math.min(MAX_ALPHA, toolbarBackgroundAlpha);

                // Stored in the field as well as applied, so setupToolbar uses the current shade
                // when it recomputes icon colors.
                toolbarBackgroundColor = ColorHelper.applyAlpha(white, toolbarBackgroundAlpha);
                toolbar.setBackgroundColor(toolbarBackgroundColor);
            }
        });
    }

    /**
     * Places the toolbar under a transparent status bar and wires the menu icons. Runs on view
     * creation and again whenever this fragment becomes the primary navigation fragment.
     */
    private void setupToolbar() {
        Window window = requireActivity().getWindow();

        ToolbarHelper.init(toolbar, toolbarBackgroundColor);

        // getRootWindowInsets exists from API 23. The lookup is posted so it runs once the toolbar
        // is attached; on older versions no top padding is added.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.post(() -> {
                // Root window insets can be missing; no padding is added then.
                WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
                if(rootWindowInsets != null) {
                    // Moves the toolbar contents below the status bar, since the flags set next
                    // let the layout extend underneath it.
                    toolbar.setPadding(0, rootWindowInsets.getSystemWindowInsetTop(), 0, 0);
                }
            });
        }

        // The layout goes fullscreen behind a status bar painted transparent; resetToolbar undoes
        // both.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        ToolbarHelper.paintStatusBar(getActivity(), Color.TRANSPARENT);

        // Runs before the icons are set, so visibility already reflects followerId and album; its
        // null-menu check makes it return early if no menu exists yet.
        updateMenu();

        // A fragment without a context cannot load the icon resources, so icon setup is skipped.
        if(getContext() == null) {
            return;
        }

        // The icon color is derived from the toolbar background at the time of this call:
        // transparent on the first setup, and the scroll-derived shade on later calls.
        int drawColor = ColorHelper.getForegroundColor(getContext(), toolbarBackgroundColor);

        TextDrawable bellSlashDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_bell_slash);
        bellSlashDrawable.setColor(drawColor);
        TextDrawable bellDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_bell);
        bellDrawable.setColor(drawColor);
        TextDrawable plusDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_plus);
        plusDrawable.setColor(drawColor);
        TextDrawable ellipsisVDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_ellipsis_v);
        ellipsisVDrawable.setColor(drawColor);

        // Each item gets a click listener that returns true to mark the click as handled;
        // visibility is left to updateMenu.
        MenuItem notificationsOffItem = toolbar.getMenu().findItem(R.id.notifications_off_item);
        notificationsOffItem.setIcon(bellSlashDrawable);
        notificationsOffItem.setOnMenuItemClickListener(item -> {
            enableNotifications();
            return true;
        });

        MenuItem notificationsOnItem = toolbar.getMenu().findItem(R.id.notifications_on_item);
        notificationsOnItem.setIcon(bellDrawable);
        notificationsOnItem.setOnMenuItemClickListener(item -> {
            disableNotifications();
            return true;
        });

        MenuItem addPhotosItem = toolbar.getMenu().findItem(R.id.add_photos_item);
        addPhotosItem.setIcon(plusDrawable);
        addPhotosItem.setOnMenuItemClickListener(item -> {
            addPhotos();
            return true;
        });

        MenuItem subMenuItem = toolbar.getMenu().findItem(R.id.sub_menu_item);
        subMenuItem.setIcon(ellipsisVDrawable);
        subMenuItem.setOnMenuItemClickListener(item -> {
            showSubMenu();
            return true;
        });
    }

    /**
     * Clears the fullscreen layout flags and repaints the status bar in the primary color, for
     * when another fragment takes over the screen.
     */
    private void resetToolbar() {
        Window window = requireActivity().getWindow();
        window.getDecorView().setSystemUiVisibility(0);
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        ToolbarHelper.paintStatusBar(getActivity(), primaryColor);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // The callback can arrive while no view exists, and the toolbar and window work is skipped
        // then.
        if(getView() != null) {
            if(isPrimaryNavigationFragment) {
                setupToolbar();
            } else {
                resetToolbar();
            }

            updateBottomNavigationColor(isPrimaryNavigationFragment);
        }
    }

    /**
     * Six-column spanned grid: the first item spans the full 6 by 6, and the items after it repeat
     * a seven-step pattern.
     */
    private void setupPhotosRecyclerView() {
        SocieSpannedGridLayoutManager layoutManager = new SocieSpannedGridLayoutManager(photosRecyclerView, 6);
        layoutManager.setItemOrderIsStable(true);
        layoutManager.setSpanSizeLookup(new SpannedGridLayoutManager.SpanSizeLookup(position -> {
            if(position == 0) {
                return new SpanSize(6, 6);
            }

            // Items after the first one follow a repeating pattern of seven span sizes.
            position -= 1;

            // Worked through: position 1 becomes 0 and gets 2 by 2; position 4 becomes 3 and gets
            // 4 by 4; positions 6 and 7 become 5 and 6 and get 3 by 3; position 8 becomes 7, and 7
            // % 7 = 0, so the pattern restarts at 2 by 2. Cases 2 and 4 give SpanSize(2, 3).
            switch(position % 7) {
                case 0:
                case 1:
                    return new SpanSize(2, 2);
                case 2:
                case 4:
                    return new SpanSize(2, 3);
                case 3:
                    return new SpanSize(4, 4);
                default:
                    return new SpanSize(3, 3);
            }
        }));
        photosRecyclerView.setLayoutManager(layoutManager);

        AlbumDividerDecoration itemDecoration = new AlbumDividerDecoration(requireContext());
        photosRecyclerView.addItemDecoration(itemDecoration);

        // A larger view cache keeps recently scrolled-off cells bound, so scrolling back shows
        // them without rebinding.
        photosRecyclerView.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE);
        photosRecyclerView.setDrawingCacheEnabled(true);
        photosRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        photosRecyclerView.setAdapter(albumPhotosAdapter);
    }

    /**
     * Does nothing without an album. Albums that have a getAlbumId value load MediaItem entries by
     * that id and the feed id. All others load page album photos by this fragment's albumId and
     * the album's sort order.
     */
    private void loadPhotos() {
        if(album == null) {
            return;
        }

        if (album.getAlbumId() != null) {
            VolleyFeedLoader.SocieVolleyFeedListener<MediaItem[]> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MediaItem[]>(getContext()) {
                @Override
                public void onResponse(MediaItem... response) {
                    List<MediaItem> photos = Arrays.asList(response);

                    albumPhotosAdapter.setItems(photos);
                }
            };

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            feedLoader.getMediaAlbumItems(moduleId, pageId, album.getAlbumId(), album.getFeed_id());
        } else {
            VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse[]> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse[]>(getContext()) {
                @Override
                public void onResponse(AlbumPhotosResponse... response) {
                    List<AlbumPhotosResponse> photos = Arrays.asList(response);

                    // The album is set again so the adapter holds the same version that this
                    // request used, alongside the new photos.
                    albumPhotosAdapter.setAlbum(album);
                    albumPhotosAdapter.setItems(photos);

                    // Only this branch consumes the flag set after an upload. The scroll is posted
                    // to run 100 ms after setItems, so the grid already holds the new items when
                    // it scrolls.
                    if(scrollToBottomAfterLoadingPhotos) {
                        photosRecyclerView.postDelayed(new ScrollToNewRunnable(), 100);
                        scrollToBottomAfterLoadingPhotos = false;
                    }
                }
            };

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            feedLoader.getPageAlbumPhotos(moduleId, pageId, this.albumId, album.getSortBy());
        }
    }

    /**
     * The follower lookup applies only to SOCIE albums; the response sets followerId through
     * OnFollowersLoadedListener.
     */
    private void loadFollowers() {
        if(album != null && "SOCIE".equalsIgnoreCase(album.getType())) {
            VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> volleyFeedListener = new OnFollowersLoadedListener();

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            volleyFeedLoader.getFollowers("album_id", albumId);
        }
    }

    /**
     * Public entry point, used by the toolbar item and by the adapter's add-photos click; the
     * chosen URIs arrive in onMediaFilesPicked.
     */
    public void addPhotos() {
        AddPhotosFragment addPhotosFragment = new AddPhotosFragment();
        addPhotosFragment.setOnAddPhotosListener(this::onMediaFilesPicked);
        addPhotosFragment.show(getChildFragmentManager(), addPhotosFragment.getClass().getName());
    }

    /**
     * Uploads every picked image, each on its own thread and request, and finishes once the number
     * of successful responses equals the number of URIs. Each URI is read into bytes and then sent
     * with uploadPhoto to albums for albumId.
     */
    private void onMediaFilesPicked(final Collection<Uri> imageUris) {
        final View loadingAnimationContainer = requireView().findViewById(R.id.loading_animation_container);
        loadingAnimationContainer.setVisibility(View.VISIBLE);
        // Disable user clicks.
        loadingAnimationContainer.setOnClickListener(new OnLoadingAnimationClickListener());

        // The progress text shows the photo in flight, one ahead of the count. With 3 photos it
        // shows 1 of 3 at the start, 2 of 3 after the first response and 3 of 3 after the second,
        // and the third response ends the batch.
        photosUploadedCount = 0;
        updateLoadingText(imageUris.size());

        for (Uri imageUri : imageUris) {
            VolleyFeedLoader.SocieVolleyFeedListener<String> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                @Override
                public void onResponse(String response) {
                    photosUploadedCount++;

                    // Only the response that brings the count up to the number of picked URIs does
                    // the finishing work; earlier responses just advance the progress text.
                    if(photosUploadedCount == imageUris.size()) {
                        // Enable next UI callback to scroll to the bottom of the list when it is loaded again.
                        scrollToBottomAfterLoadingPhotos = true;

                        // All photos have been received by the server, so now reload the entire data set from the server.
                        loadAlbum();

                        loadingAnimationContainer.setVisibility(View.GONE);

                        UtilAnalytics.logEvent(getContext(), "MEDIA_ITEM_ADDED", "album_id", albumId);

                        // The id comes from whichever upload response arrives last, which need not
                        // be the last picked URI, because the uploads run concurrently.
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        String mediaItemId = jsonObject.get("_id").getAsString();

                        // If the media album does not have a cover image yet, use this photo from now on
                        if(album.getImage_id() == null) {
                            // The local album is updated first so the code here sees the cover;
                            // updateMediaAlbumCover then stores it on the server.
                            album.setImage_id(mediaItemId);

                            VolleyFeedLoader feedLoader = new VolleyFeedLoader(AlbumFragment.this, getContext());
                            feedLoader.updateMediaAlbumCover(moduleId, album.getPage_id(), albumId, mediaItemId);
                        }

                        // Automatically follow photo.
                        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(AlbumFragment.this, getContext());
                        volleyFeedLoader.setFollower(moduleId, "COMMENT", "photo_id", mediaItemId);

                        // Marks the media and overview module types and the module and page ids
                        // for reload, so screens that list this album refresh; album removal sets
                        // the same four marks.
                        DataController.getInstance().setModuleTypeToUpdate("MEDIA");
                        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                        DataController.getInstance().setObjectIdToUpdate(moduleId);
                        DataController.getInstance().setObjectIdToUpdate(pageId);
                    } else {
                        updateLoadingText(imageUris.size());
                    }
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    super.onRequestFailed(statusCode, errorMessage);
                    // A failed upload hides the overlay without changing photosUploadedCount.
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
                @Override
                public void onBytes(byte... bytes) {
                    // The file extension is read from the URI at upload time and passed along with
                    // the bytes.
                    String fileExtension = FileHelper.getFileExtension(getContext(), imageUri);
                    VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
                    volleyFeedLoader.uploadPhoto(bytes, "albums", fileExtension, albumId);
                }

                @Override
                public void onFail() {
                    // onFail can run off the main thread, so the toast and the overlay change are
                    // posted to it; both are skipped when the fragment has no activity.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                                loadingAnimationContainer.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };

            FileHelper.BitmapUriToBytesRunnable runnable = new FileHelper.BitmapUriToBytesRunnable(getContext(), imageUri, onBytesListener);
            // Each image is converted on a new plain thread, which keeps decoding off the main
            // thread.
            new Thread(runnable).start();
        }
    }

    /**
     * Builds the progress text from string resources: the next photo number and the total are
     * joined by common_separate_slash, then placed with media_uploading by
     * common_separate_round_brackets. For example, a count of 1 with 3 photos gives the pair 2 and
     * 3.
     */
    private void updateLoadingText(int photosTotal) {
        TextView loadingTxt = requireView().findViewById(R.id.loading_text);
        final String photosProgress = getString(R.string.common_separate_slash, String.valueOf(photosUploadedCount + 1), String.valueOf(photosTotal));
        String txt = getString(R.string.common_separate_round_brackets, getString(R.string.media_uploading), photosProgress);
        loadingTxt.setText(txt);
    }

    /**
     * Builds all five options up front, then adds only those that fit the album type. FLICKR gets
     * openInFlickrOption and EXTERNAL gets goToMediaOption. SOCIE gets reportOption, preceded by
     * remove and edit for moderators. Any other or missing type shows an empty sheet.
     */
    private void showSubMenu() {
        final GenericBottomSheet bottomSheetDialog = GenericBottomSheet.darkTheme(getContext());

        BottomSheetOption removeAlbumOption = new BottomSheetOption();
        removeAlbumOption.setIcon(getString(R.string.fa_trash_alt));
        removeAlbumOption.setLabel(getString(R.string.common_remove));
        removeAlbumOption.setOnClickListener(new OnRemoveClickListener(){
            @Override
            public void onClick(View v) {
                // super.onClick opens the confirmation sheet before this sheet is dismissed.
                super.onClick(v);
                bottomSheetDialog.dismiss();
            }
        });
        removeAlbumOption.setIconTextColor(getResources().getColor(R.color.txtRed));
        removeAlbumOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
        removeAlbumOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

        BottomSheetOption editAlbumOption = new BottomSheetOption();
        editAlbumOption.setIcon(getString(R.string.fa_edit));
        editAlbumOption.setLabel(getString(R.string.common_edit));
        editAlbumOption.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                EditAlbumFragment editAlbumFragment = EditAlbumFragment.newInstance(album);
                editAlbumFragment.show(getChildFragmentManager(), "EDIT_ALBUM");
                bottomSheetDialog.dismiss();
            }
        });

        BottomSheetOption reportOption = new BottomSheetOption();
        reportOption.setIcon(getString(R.string.fa_flag));
        reportOption.setLabel(getString(R.string.common_report));
        reportOption.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                // The report sheet is shown through the FragmentManager resolved from the context;
                // when none is found, nothing is shown.
                FragmentManager fm = ContextHelper.getFragmentManager(getContext());
                if(fm != null){
                    BottomSheetUserReport.newInstance(moduleId, album.getPage_id(), "album_id", albumId).show(fm, "CREATE_USER_REPORT");
                }
            }
        });

        BottomSheetOption openInFlickrOption = new BottomSheetOption();
        openInFlickrOption.setIcon(getString(R.string.fa_flickr));
        openInFlickrOption.setLabel(getString(R.string.media_view_flickr));
        openInFlickrOption.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActionHelper.openUrlExternal(getContext(), album.getAlbumUrl(), "MEDIA_ALBUM_EXTERNAL_FLICKR_OPENED", "albumId", albumId);
            }
        });
        // Uses the brands icon font, unlike the other options.
        openInFlickrOption.setIconFont(ResourcesCompat.getFont(requireContext(), R.font.fontawesome_brands));

        BottomSheetOption goToMediaOption = new BottomSheetOption();
        goToMediaOption.setIcon(getString(R.string.fa_external_link_alt));
        goToMediaOption.setLabel(getString(R.string.media_view_browser));
        goToMediaOption.setOnClickListener(view -> ActionHelper.openUrlExternal(getContext(), album.getAlbumUrl(), "MEDIA_ALBUM_EXTERNAL_OPENED", "albumId", albumId));

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        // Flickr and external albums can be opened elsewhere; Socie albums can be reported,
        // and removed or edited by album moderators.
        String albumType = album != null ? album.getType() : null;
        if (albumType != null) {
            if (albumType.equalsIgnoreCase("FLICKR")) {
                bottomSheetOptions.add(openInFlickrOption);
            } else if (albumType.equalsIgnoreCase("EXTERNAL")) {
                bottomSheetOptions.add(goToMediaOption);
            } else if (albumType.equalsIgnoreCase("SOCIE")) {
                if (MediaAlbumHelper.isAlbumModerator(album)) {
                    bottomSheetOptions.add(removeAlbumOption);
                    bottomSheetOptions.add(editAlbumOption);
                }

                bottomSheetOptions.add(reportOption);
            }
        }

        bottomSheetDialog.setBottomSheetOptions(bottomSheetOptions);
        bottomSheetDialog.show();
    }

    /**
     * With an albumId, fetches the album, and from its response replaces album, loads photos and
     * followers, and refreshes the menu and adapter. Without an albumId, it only loads photos for
     * whatever album is already held.
     */
    private void loadAlbum() {
        if(albumId != null) {
            VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum>(getContext()) {
                @Override
                public void onResponse(MediaAlbum response) {
                    album = response;
                    loadPhotos();
                    loadFollowers();
                    updateMenu();
                    albumPhotosAdapter.setAlbum(album);
                }
            };

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            volleyFeedLoader.getMediaAlbum(moduleId, pageId, albumId);
        } else {
            loadPhotos();
        }
    }

    /**
     * Runs only when hosted by MainActivity. While this screen is primary, the bar is dark with
     * txtBlue icons. Otherwise it is white with the primary color for icons, unless
     * ColorHelper.isDarkColor rejects that color, in which case txtBlue is used.
     */
    private void updateBottomNavigationColor(boolean isPrimaryNavigationFragment){
        if (getActivity() instanceof MainActivity) {
            int bgColor;
            int iconColor;

            if(isPrimaryNavigationFragment) {
                // Dark bottom navigation while this fragment is the primary navigation fragment.
                int darkColor = ContextCompat.getColor(requireContext(), R.color.bgDark);
                bgColor = darkColor;
                iconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
            } else {
                bgColor = ContextCompat.getColor(requireContext(), R.color.white);
                iconColor = ColorHelper.getPrimaryColor(getContext());
                if (!ColorHelper.isDarkColor(iconColor)) {
                    iconColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
                }
            }

            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.setBottomNavigationBackgroundColor(bgColor);
            mainActivity.setBottomNavigationSelectedIconColor(iconColor);
        }
    }

    /**
     * Sets followerId to the first follower's id only when the list is non-empty and the current
     * membership has push enabled. Every other case, including a missing membership or missing
     * preferences, clears it so the bell-slash item shows.
     */
    private final class OnFollowersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private OnFollowersLoadedListener() {
            super(AlbumFragment.this.getContext());
        }

        @Override
        public void onResponse(Follower... response) {
            Membership meMembership = DataController.getInstance().getMeMembership();

            if(response != null && response.length > 0 && meMembership != null && meMembership.getPreferences() != null && meMembership.getPreferences().isPushEnabled()) {
                followerId = response[0].get_id();
            } else {
                followerId = null;
            }

            updateMenu();
        }
    }

    /**
     * First step of removal: opens a dark confirmation sheet with a single remove option. The
     * album is deleted only from OnRemoveConfirmedClickListener.
     */
    private class OnRemoveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            final GenericBottomSheet bottomSheetDialog = GenericBottomSheet.darkTheme(requireContext());
            bottomSheetDialog.setTitle(R.string.media_remove_album_confirm);

            BottomSheetOption removeOption = new BottomSheetOption();
            removeOption.setIcon(getString(R.string.fa_trash_alt));
            removeOption.setLabel(getString(R.string.common_remove));
            removeOption.setOnClickListener(new OnRemoveConfirmedClickListener(bottomSheetDialog));
            removeOption.setIconTextColor(getResources().getColor(R.color.txtRed));
            removeOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
            removeOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

            List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
            bottomSheetOptions.add(removeOption);
            bottomSheetDialog.setBottomSheetOptions(bottomSheetOptions);
            bottomSheetDialog.show();
        }
    }

    /**
     * Holds the confirmation sheet so it can dismiss it before sending the delete request for
     * albumId.
     */
    private final class OnRemoveConfirmedClickListener implements View.OnClickListener {
        private final BottomSheetDialog bottomSheetDialog;

        private OnRemoveConfirmedClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View view) {
            bottomSheetDialog.dismiss();

            VolleyFeedLoader.SocieVolleyFeedListener<Void> volleyFeedListener = new OnAlbumDeletedListener(getContext());

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, getContext());
            volleyFeedLoader.deleteMediaAlbum(moduleId, album.getPage_id(), albumId);
        }
    }

    /**
     * Empty handler: having a click listener makes the overlay consume taps, so the views
     * underneath get none while uploads run.
     */
    private static class OnLoadingAnimationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {}
    }

    /**
     * On deletion, shows a toast, sets the same reload marks as a finished upload, logs the event,
     * then navigates up because the album no longer exists.
     */
    private final class OnAlbumDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnAlbumDeletedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            ToastHelper.showSocieToast(getContext(), getString(R.string.media_album_removed), getString(R.string.fa_check));

            DataController.getInstance().setModuleTypeToUpdate("MEDIA");
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setObjectIdToUpdate(moduleId);
            DataController.getInstance().setObjectIdToUpdate(pageId);

            UtilAnalytics.logEvent(getContext(), "MEDIA_ALBUM_REMOVED");

            NavigationHelper.navigateUp(getContext());
        }
    }

    /**
     * Scrolls to where new photos land: the top for the NEW sort order, otherwise the end, using
     * getItemCount as the target.
     */
    private final class ScrollToNewRunnable implements Runnable {
        @Override
        public void run() {
            if ("NEW".equalsIgnoreCase(album.getSortBy())) {
                photosRecyclerView.smoothScrollToPosition(0);
            } else {
                photosRecyclerView.smoothScrollToPosition(albumPhotosAdapter.getItemCount());
            }
        }
    }
}
