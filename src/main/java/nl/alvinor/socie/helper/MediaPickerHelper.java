package nl.alvinor.socie.helper;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;

/**
 * Lets the user pick photos (and optionally videos) from the device. The fragment that shows the
 * picker forwards its onRequestPermissionsResult and onActivityResult here.
 */
public final class MediaPickerHelper {

    /**
     * Must differ from the other request codes the host fragment uses, because onActivityResult
     * recognises the picker only by this code.
     */
    private static final int PICK_MEDIA_REQUEST_CODE = 7101;
    /**
     * The same code as WidgetChoosePhoto.PERMISSION_REQUEST_CODE, since hosts of that widget route
     * this code to it.
     */
    private static final int READ_MEDIA_PERMISSION_REQUEST_CODE = 737;

    /**
     * Android 13 (API 33) splits reading media into images and videos.
     */
    private static final int API_READ_MEDIA = 33;
    private static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";

    /**
     * The options of the picker waiting for the permission answer.
     */
    private static boolean pendingAllowMultiple;
    /**
     * Only one permission request waits at a time. Calling show again before the answer replaces
     * these options.
     */
    private static boolean pendingAllowVideos;

    private MediaPickerHelper() {
        // not initializable
    }

    public interface Callback {
        void onResult(List<Uri> uris);
    }

    /**
     * Several photos, no videos.
     */
    public static void show(Fragment fragment) {
        show(fragment, true, false);
    }

    /**
     * Asks for permission to read the user's media first when it was not given yet; the picker
     * opens once it is granted.
     */
    public static void show(Fragment fragment, boolean allowMultiple, boolean allowVideos) {
        // Videos need their own permission on API 33 and up, so a photo-only picker never asks for
        // it.
        String[] permissions = getReadPermissions(allowVideos);
        if (hasPermissions(fragment.requireContext(), permissions)) {
            openPicker(fragment, allowMultiple, allowVideos);
        } else {
            pendingAllowMultiple = allowMultiple;
            pendingAllowVideos = allowVideos;
            // The answer arrives in the fragment's onRequestPermissionsResult, which must pass it
            // on to onRequestPermissionsResult here.
            fragment.requestPermissions(permissions, READ_MEDIA_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Opens the picker that waited for the permission, or says that it was denied. Other request
     * codes are ignored.
     */
    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, int[] grantResults) {
        if (requestCode != READ_MEDIA_PERMISSION_REQUEST_CODE) {
            return;
        }
        // Only the first result decides, and that is READ_MEDIA_IMAGES or READ_EXTERNAL_STORAGE.
        // An empty array, as after an interrupted request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPicker(fragment, pendingAllowMultiple, pendingAllowVideos);
        } else if (fragment.getContext() != null) {
            ToastHelper.showSocieToast(fragment.getContext(), R.string.common_media_permission_denied);
        }
    }

    /**
     * Passes the picked items to the callback; results of other requests are ignored. The caller
     * checks the result code.
     */
    public static void onActivityResult(int requestCode, Intent data, Callback callback) {
        if (requestCode != PICK_MEDIA_REQUEST_CODE || data == null) {
            return;
        }

        List<Uri> uris = new ArrayList<>();
        // Several picked items come in the clip data and a single one in getData; the clip data
        // wins when both are set. Nothing usable gives the callback an empty list.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        callback.onResult(uris);
    }

    private static void openPicker(Fragment fragment, boolean allowMultiple, boolean allowVideos) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (allowVideos) {
            // The wildcard type lets EXTRA_MIME_TYPES narrow the choice to images and videos.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);

        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.common_media_picker_title)), PICK_MEDIA_REQUEST_CODE);
    }

    private static String[] getReadPermissions(boolean allowVideos) {
        if (Build.VERSION.SDK_INT >= API_READ_MEDIA) {
            return allowVideos ? new String[]{READ_MEDIA_IMAGES, READ_MEDIA_VIDEO} : new String[]{READ_MEDIA_IMAGES};
        }
        // Below API 33 one storage permission covers photos and videos alike.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
