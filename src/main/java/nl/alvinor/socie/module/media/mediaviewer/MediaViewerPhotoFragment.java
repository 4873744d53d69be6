/*
 * Shows one photo of a media album with a blurred-background image, a zoomable foreground, the
 * uploader, creation date, like reactions and a comments button. Album and photo come from the
 * arguments, or later through the protected setPhoto; every display step reads these two fields,
 * and updateView refreshes all of them at once. onResume logs the screen and, when the data
 * controller reports the photo's id as pending an update, reloads the photo and queues the album's
 * id instead. Taps on the uploader or the comments button open FullScreenFragmentActivity at the
 * matching destination.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.media.AlbumPhotosResponse;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.module.media.PhotoBottomSheetBuilder;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.DateTime;

public class MediaViewerPhotoFragment extends Fragment implements OnMenuClickListener {

    /**
     * Both stay null until arguments or setPhoto supply them; the menu, onResume and loadPhoto
     * check for that before using them.
     */
    private AlbumPhotosResponse photo;
    private MediaAlbum album;

    private ImageView backgroundImageView;
    private ZoomableDraweeView foregroundImageView;
    private View overlayViewGroup;
    private WidgetAvatar avatar;
    private TextView membershipNameText;
    private TextView createdText;
    private LinearLayout likesContainer;
    private TextView commentsButton;

    public MediaViewerPhotoFragment() {
        super(R.layout.media_viewer_photo_fragment);
    }

    /**
     * Initializing a new instance of MediaViewerPhotoFragment.
     *
     * @param album MediaAlbum the photo belongs to.
     * @param photo AlbumPhotosResponse object to display in the fragment.
     * @return MediaViewerPhotoFragment object with the album and photo as arguments.
     */
    public static MediaViewerPhotoFragment newInstance(MediaAlbum album, AlbumPhotosResponse photo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("album", album);
        arguments.putSerializable("photo", photo);
        MediaViewerPhotoFragment fragment = new MediaViewerPhotoFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A subclass may create this fragment without these keys, in which case both fields stay
        // null and nothing is displayed yet.
        album = (MediaAlbum) requireArguments().getSerializable("album");
        photo = (AlbumPhotosResponse) requireArguments().getSerializable("photo");

        backgroundImageView = view.findViewById(R.id.background_image_view);
        foregroundImageView = view.findViewById(R.id.foreground_image_view);
        overlayViewGroup = view.findViewById(R.id.overlay_view_group);
        avatar = view.findViewById(R.id.avatar);
        membershipNameText = view.findViewById(R.id.membership_name_text);
        createdText = view.findViewById(R.id.created_text);
        likesContainer = view.findViewById(R.id.likes_container);
        commentsButton = view.findViewById(R.id.comments_button);

        // The view fields above must be bound before setPhoto, since updateView writes into them.
        if (album != null && photo != null) {
            setPhoto(album, photo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (album != null && photo != null) {
            // Logged on every resume while a photo is shown, so returning to this page logs the
            // screen again.
            UtilAnalytics.logScreen(getContext(), "MEDIA_ITEM", "photo_id", photo._id);

            DataController dataController = DataController.getInstance();
            // removeObjectIdToUpdate returning true is taken as a sign this photo changed
            // elsewhere; the photo is reloaded and the album id is then registered for update in
            // its place.
            if (dataController.removeObjectIdToUpdate(photo._id)) {
                loadPhoto();
                dataController.setObjectIdToUpdate(album.get_id());
            }
        }
    }

    @Override
    public void onMenuClick() {
        // Without both objects the bottom sheet builder has nothing to act on, so the menu stays
        // closed.
        if (album == null || photo == null) {
            return;
        }

        PhotoBottomSheetBuilder bottomSheetBuilder = new PhotoBottomSheetBuilder(this, album, null, photo);

        bottomSheetBuilder.newInstance().show();
    }

    /**
     * Protected so a subclass can supply album and photo after an asynchronous load; calling it
     * refreshes every part of the view.
     */
    protected void setPhoto(MediaAlbum album, AlbumPhotosResponse photo) {
        this.album = album;
        this.photo = photo;

        updateView();
    }

    /**
     * The background thread and the UI steps run in parallel; every step after it reads the album
     * and photo fields just set.
     */
    private void updateView() {
        Thread loadBackgroundImageThread = new Thread(new LoadBackgroundImageRunnable());
        loadBackgroundImageThread.start();

        initForegroundImage();
        initShadowGradient();
        initMembership();
        initCreatedText();
        initLikes();
        updateCommentsButton();
    }

    private void initForegroundImage() {
        // The foreground uses the large image for the photo id, while the background thread uses
        // the thumbnail of the same id.
        Uri imageUri = Uri.parse(ImageHelper.getLargeImageById(getContext(), photo._id));

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .build();
        foregroundImageView.setController(controller);

        // Depends on the parent fragment's view containing top_view_group; that view and the
        // overlay go together to the touch listener.
        final View topViewGroup = getParentFragment().getView().findViewById(R.id.top_view_group);

        View[] viewsToHide = {overlayViewGroup, topViewGroup};

        MediaViewerTouchListener mediaViewerTouchListener = new MediaViewerTouchListener(getParentFragment(), foregroundImageView, backgroundImageView, viewsToHide);

        foregroundImageView.setOnTouchListener(mediaViewerTouchListener);
    }

    private void initShadowGradient() {
        int color = ContextCompat.getColor(getContext(), R.color.bgPopUp);

        // With four evenly spaced colors the overlay is the popup color at top and bottom and
        // clear between one third and two thirds of its height.
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        color,
                        Color.TRANSPARENT,
                    Color.TRANSPARENT, color
        });

        overlayViewGroup.setBackground(gradientDrawable);
    }

    private void initMembership() {
        avatar.setBorderRadiusRounded();

        // Guests never see the uploader, and neither do photos without an appended membership;
        // both views are hidden before returning.
        if (photo == null || photo.appendedMembership == null || SocieAuthHandler.isMeMembershipGuest()) {
            avatar.setVisibility(View.GONE);
            membershipNameText.setVisibility(View.GONE);
            return;
        }

        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), photo.appendedMembership);
        avatar.setImageURI(avatarUrl);
        avatar.setPlaceholderText(MembershipHelper.getAvatarLetters(photo.appendedMembership));
        avatar.setVisibility(View.VISIBLE);

        String fullName = MembershipHelper.getFullName(getContext(), photo.appendedMembership);
        membershipNameText.setText(fullName);
        membershipNameText.setVisibility(View.VISIBLE);

        // Both views share one listener, which itself returns early if the membership is missing
        // when tapped.
        OnMembershipClickListener onMembershipClickListener = new OnMembershipClickListener();
        avatar.setOnClickListener(onMembershipClickListener);
        membershipNameText.setOnClickListener(onMembershipClickListener);
    }

    private void initCreatedText() {
        // Hidden first so a refresh for a guest or a photo without a date clears a date shown
        // earlier.
        createdText.setVisibility(View.GONE);

        if (photo == null || SocieAuthHandler.isMeMembershipGuest()) {
            return;
        }

        DateTime created = photo.getCreated();

        if (created != null) {
            String formattedDate = DateHelper.formatDate(getContext(), created);
            createdText.setText(formattedDate);
            createdText.setVisibility(View.VISIBLE);
        }
    }

    private void initLikes() {
        // Reactions appear only when the album's module allows likes, the context is a
        // FragmentActivity and a photo is set; in any other case the container is left untouched.
        if (CommentHelper.canLikeAlbum(DataController.getInstance().getModule(album.module_id))) {
            Context context = getContext();
            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;

                if (photo != null) {
                    EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
                    emojiViewHelper.initDark(activity, likesContainer, album.module_id, "photos", photo._id);
                }
            }
        }
    }

    /**
     * Hidden first, then shown only when commenting is allowed, so a refresh can also remove the
     * button.
     */
    private void updateCommentsButton() {
        commentsButton.setVisibility(View.GONE);

        if (CommentHelper.canCommentOnAlbum(DataController.getInstance().getModule(album.module_id), album)) {
            // Exactly one comment uses the singular text; any other count, including 0, goes
            // through the plural format, e.g. a count of 5 is passed as the string "5".
            if (photo.commentCount == 1) {
                commentsButton.setText(getString(R.string.common_comment_single));
            } else {
                String commentCountString = String.valueOf(photo.commentCount);
                commentsButton.setText(getString(R.string.common_comments_many, commentCountString));
            }

            commentsButton.setVisibility(View.VISIBLE);
            commentsButton.setOnClickListener(new OnCommentsButtonClickListener());
        }
    }

    /**
     * Requests the same photo again by module, page, album and photo id; only the comments button
     * is refreshed from the response.
     */
    private void loadPhoto() {
        if (album == null || photo == null) {
            return;
        }

        OnPhotoLoadedListener onPhotoLoadedListener = new OnPhotoLoadedListener(getContext());
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(onPhotoLoadedListener, getContext());
        volleyFeedLoader.getPageAlbumPhoto(album.module_id, album.getPage_id(), photo.album_id, photo._id);
    }

    private class LoadBackgroundImageRunnable implements Runnable {

        @Override
        public void run() {
            // Runs off the UI thread, fetching the thumbnail rather than the large image; a null
            // bitmap or a detached fragment means the background stays as it is.
            Bitmap bitmap = ImageHelper.getBitmapFromUrl(ImageHelper.getThumbImageById(getContext(), photo._id));

            if (bitmap != null) {
                ImageHelper.blurImage(getContext(), bitmap);

                SetBackgroundImageRunnable setImageRunnable = new SetBackgroundImageRunnable(backgroundImageView, bitmap);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(setImageRunnable);
                }
            }
        }
    }

    private class OnMembershipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads photo when tapped, so a photo replaced by a reload is used here.
            if (photo.appendedMembership == null) {
                return;
            }

            Intent intent = new Intent(getContext(), FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.membership_fragment);
            intent.putExtra("membership_id", photo.appendedMembership._id);
            startActivity(intent);
        }
    }

    private class OnCommentsButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Users without the "user" role get no response from the button even though it is
            // shown.
            if (!SocieAuthHandler.getInstance().hasRole("user")) {
                return;
            }

            Intent intent = new Intent(getContext(), FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.comments_fragment);
            intent.putExtra("module_id", album.module_id);
            intent.putExtra("page_id", album.getPage_id());
            intent.putExtra("idKey", "photos");
            intent.putExtra("idValue", photo._id);
            startActivity(intent);
        }
    }

    private final class OnPhotoLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AlbumPhotosResponse> {

        private OnPhotoLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(AlbumPhotosResponse photo) {
            // Replaces the stored photo, but only the comments button is redrawn; image, author,
            // date and likes keep what the earlier photo showed.
            MediaViewerPhotoFragment.this.photo = photo;

            updateCommentsButton();
        }
    }
}
