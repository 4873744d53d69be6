/*
 * Shows one full-screen image with a zoomable foreground and a background built from the same URL,
 * either from an image id in the arguments (resolved to a large-image URL) or from a plain URL.
 * onViewCreated reads the arguments, binds the views and then runs updateImageView, the gradient
 * setup and the membership/date setup. When an OnEditListener is given, an edit button opens a
 * crop screen; the crop result arrives in onActivityResult, which swaps imageUrl, reloads both
 * images and reports the old and new URL to the listener. The menu offers share and download for
 * the current imageUrl.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.listeners.CloseBottomSheetOnClickListener;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.DateTime;

public class MediaViewerImageFragment extends Fragment implements OnMenuClickListener {

    /**
     * The factories set exactly one of these two keys; onViewCreated checks the id key first.
     */
    private static final String IMAGE_ID_KEY = "image_id";
    private static final String IMAGE_URL_KEY = "image_url";

    private WidgetAvatar avatarView;
    private ImageView backgroundImageView;
    private ZoomableDraweeView foregroundImageView;
    private View overlayViewGroup;
    private TextView membershipNameTextView;
    private TextView createdTextView;

    private KeyId image;
    private String imageUrl;

    /**
     * Held only in this field, not in the arguments, so it is set solely by the two-argument
     * factory; while it is null no edit button is shown and crop results are not reported.
     */
    private OnEditListener onEditListener;

    public MediaViewerImageFragment() {
        super(R.layout.media_viewer_image_fragment);
    }

    /**
     * Id mode: the KeyId is stored as a Serializable, and its subtype is kept, so
     * initMembershipCreatedView can still test for MomentsMediaResponse after it is read back.
     */
    public static MediaViewerImageFragment newInstance(KeyId image) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(IMAGE_ID_KEY, image);
        MediaViewerImageFragment fragment = new MediaViewerImageFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    public static MediaViewerImageFragment newInstance(String imageUrl) {
        return newInstance(imageUrl, null);
    }

    /**
     * URL mode: the listener is assigned directly on the new instance after setArguments; passing
     * null gives the same result as the one-argument overload.
     */
    public static MediaViewerImageFragment newInstance(String imageUrl, OnEditListener onEditListener) {
        Bundle arguments = new Bundle();
        arguments.putString(IMAGE_URL_KEY, imageUrl);
        MediaViewerImageFragment fragment = new MediaViewerImageFragment();
        fragment.setArguments(arguments);
        fragment.onEditListener = onEditListener;

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, or with neither key, both image and imageUrl stay null; in URL mode
        // image stays null, so the membership listener below receives null and the author/date
        // views are never filled.
        if (getArguments() != null) {
            if (getArguments().containsKey(IMAGE_ID_KEY)) {
                image = (KeyId) requireArguments().getSerializable(IMAGE_ID_KEY);
                imageUrl = ImageHelper.getLargeImageById(getContext(), image.get_id());
            } else if (getArguments().containsKey(IMAGE_URL_KEY)) {
                imageUrl = requireArguments().getString(IMAGE_URL_KEY);
            }
        }

        // One listener instance serves both the avatar and the name text, so either view reacts
        // the same way.
        OnMembershipClickListener onMembershipClickListener = new OnMembershipClickListener(image);

        backgroundImageView = view.findViewById(R.id.background_image_view);
        foregroundImageView = view.findViewById(R.id.foreground_image_view);
        overlayViewGroup = view.findViewById(R.id.overlay_view_group);
        avatarView = view.findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(onMembershipClickListener);
        membershipNameTextView = view.findViewById(R.id.membership_name_text_view);
        membershipNameTextView.setOnClickListener(onMembershipClickListener);
        createdTextView = view.findViewById(R.id.created_text_view);

        // The edit button is only made visible here; the crop screen is opened with this fragment,
        // and its result is matched in onActivityResult against UCrop.REQUEST_CROP.
        if (onEditListener != null) {
            final View editButton = view.findViewById(R.id.edit_button);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(click -> ImageHelper.showCropActivity(this, Uri.parse(imageUrl)));
        }

        // Must run after imageUrl and the view fields are set, because both image loads and the
        // touch listener read them.
        updateImageView();
        initShadowGradient();
        initMembershipCreatedView();
    }

    /**
     * Both option listeners are built with imageUrl as it is when the menu opens, so a later crop
     * does not change an already shown sheet.
     */
    @Override
    public void onMenuClick() {
        GenericBottomSheet bottomSheet = GenericBottomSheet.darkTheme(getContext());

        OnShareClickListener onShareClickListener = new OnShareClickListener(imageUrl);
        OnDownloadClickListener onDownloadClickListener = new OnDownloadClickListener(imageUrl);

        BottomSheetOption share = new BottomSheetOption();
        share.setIcon(getContext().getString(R.string.fa_share));
        share.setLabel(getContext().getString(R.string.common_share));
        share.setOnClickListener(onShareClickListener);

        BottomSheetOption download = new BottomSheetOption();
        download.setIcon(getContext().getString(R.string.fa_cloud_download_alt));
        download.setLabel(getContext().getString(R.string.common_download));
        // Only download is wrapped together with the sheet in CloseBottomSheetOnClickListener; the
        // share listener is set on its option directly.
        download.setOnClickListener(new CloseBottomSheetOnClickListener(bottomSheet, onDownloadClickListener));

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(share);
        options.add(download);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Only stores the URL; no image is reloaded until updateImageView runs again, while
     * onMenuClick and the edit button read the new value at once.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The error code is checked before the request code, so any result carrying
        // UCrop.RESULT_ERROR shows the failure toast; a cancelled crop or null data does nothing.
        if (resultCode == UCrop.RESULT_ERROR) {
            final String failedMessage = getContext().getString(R.string.common_status_failed);
            ToastHelper.showSocieToast(getContext(), failedMessage);
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            setEditingImageUri(data);
        }
    }

    /**
     * The old URL is kept first so the listener can be told which image was replaced; if UCrop
     * gives no output URI, imageUrl stays unchanged and the listener gets the same URL as both old
     * and new.
     */
    private void setEditingImageUri(Intent data) {
        String oldUrl = imageUrl;
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            imageUrl = resultUri.toString();
            updateImageView();
        }

        if (onEditListener != null) {
            onEditListener.onEdit(oldUrl, imageUrl);
        }
    }

    /**
     * The background bitmap is fetched on a new thread so the download does not run on the UI
     * thread, while the foreground is handed to Fresco right away on the calling thread.
     */
    private void updateImageView() {
        Thread loadBackgroundImageThread = new Thread(new LoadBackgroundImageRunnable());
        loadBackgroundImageThread.start();

        initForegroundImage();
    }

    private void initForegroundImage() {
        Uri imageUri = Uri.parse(imageUrl);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .build();
        foregroundImageView.setController(controller);

        // Reads a view from the parent fragment, so this fragment needs a parent whose view
        // contains top_view_group; that view and the overlay are passed together to the touch
        // listener.
        final View topViewGroup = getParentFragment().getView().findViewById(R.id.top_view_group);

        View[] viewsToHide = {overlayViewGroup, topViewGroup};

        MediaViewerTouchListener mediaViewerTouchListener = new MediaViewerTouchListener(getParentFragment(), foregroundImageView, backgroundImageView, viewsToHide);

        foregroundImageView.setOnTouchListener(mediaViewerTouchListener);
    }

    private void initShadowGradient() {
        int color = ContextCompat.getColor(getContext(), R.color.bgPopUp);

        // GradientDrawable spaces the four colors evenly, at 0, 1/3, 2/3 and 1 of the height: the
        // popup color at the top fades to clear by one third, stays clear to two thirds, then
        // returns to the popup color at the bottom.
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        color,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT, color
                });

        overlayViewGroup.setBackground(gradientDrawable);
    }

    /**
     * Only a MomentsMediaResponse carries author and date, so any other KeyId, or none in URL
     * mode, leaves these views as the layout sets them; a missing membership or date leaves only
     * that part unset.
     */
    private void initMembershipCreatedView() {
        if (!(image instanceof MomentsMediaResponse)) {
            return;
        }

        MomentsMediaResponse mediaResponse = (MomentsMediaResponse) image;

        AppendedMembership membership = mediaResponse.appendedMembership;
        if (membership != null) {
            avatarView.setBorderRadiusRounded();
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
            avatarView.setVisibility(View.VISIBLE);

            membershipNameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
            membershipNameTextView.setVisibility(View.VISIBLE);
        }

        DateTime created = mediaResponse.created;
        if (created != null) {
            String formattedDate = DateHelper.formatDate(getContext(), created);
            createdTextView.setText(formattedDate);
            createdTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the UI thread: it fetches a bitmap from imageUrl, passes it to blurImage and posts
     * a SetBackgroundImageRunnable for it to the UI thread; a null bitmap means nothing is posted.
     */
    private class LoadBackgroundImageRunnable implements Runnable {

        @Override
        public void run() {
            Bitmap bitmap = ImageHelper.getBitmapFromUrl(imageUrl);

            if (bitmap != null) {
                ImageHelper.blurImage(getContext(), bitmap);

                SetBackgroundImageRunnable setImageRunnable = new SetBackgroundImageRunnable(backgroundImageView, bitmap);

                // A detached fragment has no activity, and then the result is dropped rather than
                // posted.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(setImageRunnable);
                }
            }
        }
    }

    /**
     * Called after a successful crop result with the URL shown before and the URL shown after it.
     */
    @FunctionalInterface
    public interface OnEditListener {

        void onEdit(String oldUrl, String newUrl);
    }
}
