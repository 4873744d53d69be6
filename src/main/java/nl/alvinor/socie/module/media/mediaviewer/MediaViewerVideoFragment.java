/*
 * Plays one video full screen, either a server-hosted moment file or a local Uri, chosen by which
 * argument the factory method stored. onViewCreated reads the arguments, looks up the views,
 * starts a worker thread that builds a backdrop bitmap, then builds the player, the top shadow and
 * the membership/date header in that order. The player is bound to both the player view and the
 * control view, and a MediaViewerTouchListener on the player view lets a vertical fling dismiss
 * the parent fragment while fading the backdrop and overlays. The parent drives playback through
 * playVideo and the menu through onMenuClick, while lifecycle callbacks pause, resume and release
 * the player.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.listeners.CloseBottomSheetOnClickListener;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MediaViewerVideoFragment extends Fragment implements OnMenuClickListener {

    /**
     * Null when the fragment was built from a Uri; a non-null value selects remote playback,
     * enables download and may fill the header.
     */
    private MomentFile momentFile; //Set based on arguments
    /**
     * Cached file looked up by the moment file's id; used only as a fallback source for the
     * background image.
     */
    private File file;
    /**
     * Set only when no moment file argument exists.
     */
    private Uri uri;

    private ExoPlayer exoPlayer;
    /**
     * Records at pause time whether playback was running, so onResume restarts only a video the
     * user had playing.
     */
    private boolean resumePlayBackOnResume;
    private ImageView backgroundImageView;
    private MediaViewerPlayerView playerView;
    private View overlayViewGroup;
    private View membershipCreatedViewGroup;
    private WidgetAvatar avatarView;
    private TextView membershipNameTextView;
    private TextView createdTextView;

    public MediaViewerVideoFragment() {
        super(R.layout.media_viewer_video_fragment);
    }

    public static MediaViewerVideoFragment newInstance(MomentFile momentFile) {
        Bundle args = new Bundle();
        // Read back in onViewCreated under the same key.
        args.putSerializable("moment_file", momentFile);

        MediaViewerVideoFragment fragment = new MediaViewerVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MediaViewerVideoFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        // The value stored is a String, so onViewCreated can read it back with getString.
        args.putSerializable("uri", uri.toString());

        MediaViewerVideoFragment fragment = new MediaViewerVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns null for a fragment made from a Uri, which sends control to the Uri branch.
        momentFile = (MomentFile) requireArguments().getSerializable("moment_file");
        if (momentFile != null) {
            // MomentFile is based on a file, so fill details from cached file in the DataController
            file = DataController.getInstance().getFile(momentFile.get_id());
        } else {
            uri = Uri.parse(requireArguments().getString("uri"));
        }

        // May receive a null moment file; its click handler then does nothing.
        OnMembershipClickListener onMembershipClickListener = new OnMembershipClickListener(momentFile);

        backgroundImageView = view.findViewById(R.id.background_image_view);
        playerView = view.findViewById(R.id.player_view);
        overlayViewGroup = view.findViewById(R.id.overlay_view_group);
        membershipCreatedViewGroup = view.findViewById(R.id.membership_created_view_group);
        avatarView = view.findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(onMembershipClickListener);
        membershipNameTextView = view.findViewById(R.id.membership_name_text_view);
        membershipNameTextView.setOnClickListener(onMembershipClickListener);
        createdTextView = view.findViewById(R.id.created_text_view);

        //Start loading the background image on a separate thread
        new Thread(new LoadBackgroundImageRunnable()).start();

        // These run after all view lookups because they use the view fields; the background thread
        // runs at the same time and only touches backgroundImageView through the UI thread.
        initPlayerView();
        initShadowGradient();
        initMembershipCreatedView();
    }

    private void initPlayerView() {
        // Releases any earlier player first, so calling this again does not leave a second player
        // holding decoders.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        // Remote path: the file URL gets the auth token as an Authorization query parameter (with
        // the bearer prefix) when a token exists, otherwise it is requested without one.
        if (momentFile != null) {
            String videoUrl = FileHelper.getFileUrl(momentFile.get_id());

            String token = SocieAuthHandler.getInstance().getSocieToken();
            if (token != null) {
                videoUrl += "?Authorization=bearer%20" + token;
            }

            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
            // Lets the HTTP source follow redirects that switch between http and https.
            dataSourceFactory.setAllowCrossProtocolRedirects(true);

            MediaItem videoMediaItem = MediaItem.fromUri(videoUrl);
            MediaSource videoMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoMediaItem);

            Context context = getContext();
            exoPlayer = new ExoPlayer.Builder(context).build();
            exoPlayer.setMediaSource(videoMediaSource);
        } else if (uri != null) {
            // Local path: the Uri goes to the player as a plain media item with its default
            // source.
            Context context = getContext();

            exoPlayer = new ExoPlayer.Builder(context).build();
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        }

        // Null only when neither a moment file nor a Uri was set; then the views get no player and
        // no touch handling.
        if (exoPlayer != null) {
            exoPlayer.prepare();

            // The parent fragment must have a view with top_view_group; the touch listener also
            // looks up view_pager in that view and dismisses the parent only if it is a
            // DialogFragment.
            View topViewGroup = getParentFragment().getView().findViewById(R.id.top_view_group);
            MediaViewerTouchListener mediaViewerTouchListener = new MediaViewerTouchListener(getParentFragment(), playerView, backgroundImageView, overlayViewGroup, topViewGroup);

            playerView.setPlayer(exoPlayer);
            playerView.setOnTouchListener(mediaViewerTouchListener);

            // The control view is found in this fragment's own view and shares the same player as
            // the player view.
            PlayerControlView playerControlView = getView().findViewById(R.id.player_control_view);
            playerControlView.setPlayer(exoPlayer);
        }
    }

    /**
     * True sets play-when-ready so playback starts once buffered; false pauses. Without a player
     * it is a no-op.
     */
    public void playVideo(boolean playVideo) {
        if (exoPlayer != null) {
            if (playVideo) {
                exoPlayer.setPlayWhenReady(true);
            } else {
                exoPlayer.pause();
            }
        }
    }

    @Override
    public void onMenuClick() {
        // Builds a dark bottom sheet with a single Download option whose click listener wraps
        // OnDownloadClickListener in CloseBottomSheetOnClickListener.
        final GenericBottomSheet genericBottomSheet = GenericBottomSheet.darkTheme(getContext());

        //Download
        BottomSheetOption bottomSheetOptionDownload = new BottomSheetOption();
        bottomSheetOptionDownload.setIcon(getContext().getString(R.string.fa_cloud_download_alt));
        bottomSheetOptionDownload.setLabel(getContext().getString(R.string.common_download));
        bottomSheetOptionDownload.setOnClickListener(new CloseBottomSheetOnClickListener(genericBottomSheet, new OnDownloadClickListener()));

        //Set options
        List<BottomSheetOption> bottomSheetOptionList = new ArrayList<>();
        bottomSheetOptionList.add(bottomSheetOptionDownload);
        genericBottomSheet.setBottomSheetOptions(bottomSheetOptionList);

        //Show
        genericBottomSheet.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (exoPlayer != null) {
            // isPlaying is captured before play-when-ready is cleared, since it reads false
            // afterwards.
            resumePlayBackOnResume = exoPlayer.isPlaying();
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes only if a player exists and it was playing when paused.
        if (exoPlayer != null && resumePlayBackOnResume) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released but the field is kept; no method here uses it after onDestroy.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    /**
     * Runs on a worker thread. It picks one source in order: the image_id of a
     * MomentsMediaResponse, else the first image of the cached file, else a frame taken from the
     * local Uri. If none applies or loading fails, the bitmap stays null and the background is
     * left unchanged.
     */
    private class LoadBackgroundImageRunnable implements Runnable {

        @Override
        public void run() {
            Bitmap backgroundBitmap = null;

            if (momentFile instanceof MomentsMediaResponse) {
                MomentsMediaResponse momentsMediaResponse = (MomentsMediaResponse) momentFile;
                backgroundBitmap = ImageHelper.getBitmapFromUrl(ImageHelper.getLargeImageById(getContext(), momentsMediaResponse.image_id));
            } else if (file != null && file.getImages() != null && !file.getImages().isEmpty()) {
                //First get a bitmap from the image
                backgroundBitmap = ImageHelper.getBitmapFromUrl(ImageHelper.getLargeImageById(getContext(), file.getImages().get(0).get_id()));
            } else if (uri != null) {
                // Any exception from the retriever is logged and leaves the bitmap null.
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getContext(), uri);
                    backgroundBitmap = retriever.getFrameAtTime();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        retriever.release();
                    } else {
                        retriever.release();
                    }
                } catch (Exception e) {
                    Log.e("MediaViewerVideoFrag.", "Failed to create MediaMetadataRetriever: " + e.getMessage(), e);
                }
            }

            if (backgroundBitmap != null) {
                //Copy that image into a new ARGB_8888 bitmap
                Bitmap blurredBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(blurredBitmap);
                canvas.drawBitmap(backgroundBitmap, 0, 0, null);

                //Update backgroundImageView on main thread
                SetBackgroundImageRunnable setBackgroundImageRunnable = new SetBackgroundImageRunnable(backgroundImageView, blurredBitmap);

                // The activity is null once the fragment is detached; the result is then dropped.
                // The view may only be updated on the UI thread, hence runOnUiThread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(setBackgroundImageRunnable);
                }
            }
        }
    }

    /**
     * A top-to-bottom gradient with four evenly spaced stops: bgPopUp at 0, transparent at one
     * third, two thirds and the end. The colour thus fades out over the top third of
     * overlayViewGroup, and the rest stays clear.
     */
    private void initShadowGradient() {
        int[] colors = {
                ContextCompat.getColor(getContext(), R.color.bgPopUp),
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT
        };

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        overlayViewGroup.setBackground(gradientDrawable);
    }

    private void initMembershipCreatedView() {
        // The header applies only to MomentsMediaResponse items; for plain moment files and Uris
        // it stays as laid out.
        if (!(momentFile instanceof MomentsMediaResponse)) {
            return;
        }
        MomentsMediaResponse momentsMediaResponse = (MomentsMediaResponse) momentFile;

        AppendedMembership appendedMembership = momentsMediaResponse.appendedMembership;
        // The group is made visible if either the membership or the created date exists, and each
        // part is shown on its own. So a date with no membership shows only the date.
        if (appendedMembership != null) {
            membershipCreatedViewGroup.setVisibility(View.VISIBLE);
            avatarView.setBorderRadiusRounded();
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), appendedMembership));
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(appendedMembership));
            avatarView.setVisibility(View.VISIBLE);
            membershipNameTextView.setText(MembershipHelper.getFullName(getContext(), appendedMembership));
            membershipNameTextView.setVisibility(View.VISIBLE);
        }

        // Created date
        if (momentsMediaResponse.created != null) {
            membershipCreatedViewGroup.setVisibility(View.VISIBLE);
            createdTextView.setText(DateHelper.formatDate(getContext(), momentsMediaResponse.created));
            createdTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works only for moment files and only while a community is loaded; Uri videos cannot be
     * downloaded. The target directory is the community name, or the app name when that is empty,
     * joined with the localized video folder name, e.g. "Club/Video". The MIME type is fixed to
     * video/mp4 and the URL doubles as the description.
     */
    private class OnDownloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (momentFile != null && DataController.getInstance().getCommunity() != null) {
                Activity activity = Util.getActivityByContext(getContext());

                String videoUrl = FileHelper.getFileUrl(momentFile.get_id());
                String mimetype = "video/mp4";
                String directory = getString(R.string.common_video);

                String communityName = DataController.getInstance().getCommunity().getName();
                if (TextUtils.isEmpty(communityName)) {
                    communityName = getString(R.string.app_name);
                }
                directory = communityName + "/" + directory;
                String description = videoUrl;

                DownloadHelper.downloadFile(activity, videoUrl, mimetype, directory, description);
            }
        }
    }
}
