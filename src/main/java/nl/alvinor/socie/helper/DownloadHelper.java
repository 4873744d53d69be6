package nl.alvinor.socie.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.UtilServer;

/**
 * Downloads files into the public Downloads folder with the system download manager, which shows
 * the progress as a notification.
 */
public final class DownloadHelper {

    /**
     * Request code of the storage permission asked for by checkWritingPermission(Activity).
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 7001;

    private DownloadHelper() {
        // not initializable
    }

    /**
     * From Android 10 on apps may add files to the shared folders without a permission; before
     * that the storage write permission is needed.
     */
    public static boolean canWriteToExternalStorage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkWritingPermission(Activity activity) {
        if (!canWriteToExternalStorage(activity)) {
            // The answer goes to the activity's onRequestPermissionsResult with
            // WRITE_EXTERNAL_STORAGE_REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * The answer arrives in the fragment's onRequestPermissionsResult with the given request
     * code.
     */
    public static void checkWritingPermission(Fragment fragment, int requestCode) {
        if (!canWriteToExternalStorage(fragment.requireContext())) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Without the storage permission it is asked for first; the fragment's
     * onRequestPermissionsResult then starts the download again.
     */
    public static void downloadFile(Fragment fragment, String url, String mimeType, String title, String description) {
        // getContext is null once the fragment is detached, and the download is then dropped.
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        if (canWriteToExternalStorage(context)) {
            enqueue(context, url, mimeType, title, description);
        } else {
            checkWritingPermission(fragment, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    public static void downloadFile(Activity activity, String url, String mimeType, String title, String description) {
        // A null activity drops the download without asking for a permission.
        if (activity == null) {
            return;
        }
        if (canWriteToExternalStorage(activity)) {
            enqueue(activity, url, mimeType, title, description);
        } else {
            checkWritingPermission(activity);
        }
    }

    /**
     * The file is saved under its title, given the extension of its type when it has none; a
     * title with folders (e.g. "Club/Video") saves it in those folders. The access token goes
     * only to the app's own server.
     */
    private static void enqueue(Context context, String url, String mimeType, String title, String description) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);

        // Without a title, the last segment of the URL path is used. It may be null for a URL
        // without a path, and then no extension is added.
        String fileName = !TextUtils.isEmpty(title) ? title : uri.getLastPathSegment();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // The check ignores case. With type application/pdf, "Report.PDF" stays as it is and
        // "Report" becomes "Report.pdf".
        if (fileName != null && extension != null && !fileName.toLowerCase().endsWith("." + extension)) {
            fileName = fileName + "." + extension;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType(mimeType);
        // The notification shows no folders: "Club/Video.mp4" appears as "Video.mp4". Without a
        // slash, lastIndexOf gives -1 and the whole name stays.
        request.setTitle(fileName != null ? fileName.substring(fileName.lastIndexOf('/') + 1) : null);
        request.setDescription(description);
        // The notification stays after completion, so the finished file can be opened from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        Uri host = Uri.parse(UtilServer.getHost());
        String token = SocieAuthHandler.getInstance().getSocieToken();
        // Host and port must both match the app's server, so a link to another site never carries
        // the token. Two URLs without an explicit port both give -1 and match.
        if (token != null && TextUtils.equals(host.getHost(), uri.getHost()) && host.getPort() == uri.getPort()) {
            request.addRequestHeader("Authorization", "bearer " + token);
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The toast appears only when the request was handed to the download manager.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
            ToastHelper.showSocieToast(context, R.string.common_download_started);
        }
    }
}
