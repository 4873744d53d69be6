/*
 * Handles local and remote files for the app. Bitmaps are stored in and read from internal
 * storage, keyed by file name plus community id, and images are downloaded in the background, with
 * a preference flag recorded on success. Content Uris yield bytes, name, type, extension and size.
 * Remote files are opened in one of two ways: PDFs go to the in-app viewer, and other files are
 * cached and handed to an external app through a FileProvider, with a download dialog as the
 * fallback. The instance methods need the two-argument constructor, while the static methods build
 * server URLs from DataController's current community.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.google.common.io.ByteStreams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActPdfViewer;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.http.HttpHelper;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilServer;

public class FileHelper {
    private static final String TAG                           = "FileHelper";
    /**
     * Passed to both compress paths; for PNG output Android ignores the quality value because the
     * format is lossless.
     */
    private static final int    BITMAP_COMPRESS_QUALITY       = 95;
    /**
     * Longest side, in pixels, that BitmapFactory-free Uri images are resized to before
     * compression.
     */
    private static final int    MAX_BITMAP_SIZE               = 2048;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; remote files larger than this are offered for download
     * instead of being opened directly.
     */
    private static final int    MAX_OPEN_FILE_DOWNLOAD_SIZE   = 50 * 1024 * 1024; // 50MB
    private static final int    BYTES_IN_KB                   = 1024;
    private              String community_id;
    private              Context context;

    /**
     * Leaves context and community_id null, so only the static helpers are usable through an
     * instance built this way.
     */
    public FileHelper() {

    }

    public FileHelper(Context context, String community_id) {
        this.context = context;
        this.community_id = community_id;
    }

    /**
     * The path is the files directory path, the file name and the community id joined with no
     * separator, so the same name used by two communities maps to two different files.
     */
    private String getFileURL(String filename) {
        return context.getFilesDir().getPath() + filename + community_id;
    }

    public boolean fileExists(String filename) {
        return new File(getFileURL(filename)).exists();
    }

    // Delete file.
    public boolean deleteFile(String filename) {
        // Stays false when an exception is thrown; File.delete itself also returns false for a
        // missing file.
        boolean deleted = false;

        try {
            File file = new File(getFileURL(filename));

            return file.delete();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "File Delete Failed: " + e.getMessage());
        }

        return deleted;
    }

    // Write a Bitmap to internal storage.
    public boolean saveBitmap(String filename, Bitmap bitmap) {
        boolean saved = false;
        try {
            FileOutputStream fos = new FileOutputStream(getFileURL(filename));

            // Returns whatever compress reports; any exception (missing context, unwritable path)
            // is recorded and yields false.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESS_QUALITY, fos);

            fos.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to save File: " + e.getMessage());
        }

        return saved;
    }

    // Read a bitmap from internal storage.
    public Bitmap getBitmap(String filename) {
        Bitmap bitmap = null;

        try {
            File file = new File(getFileURL(filename));

            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);

                // Same decode settings as the download path: a 16 KB scratch buffer, and RGB_565
                // at 2 bytes per pixel instead of 4, which drops any alpha channel.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * 1024];
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                bitmap = BitmapFactory.decodeStream(fis, null, options);

                fis.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Null when the file is missing, when decoding fails, or when an exception occurred.
        return bitmap;
    }

    // Download image as Bitmap and store it.
    public void downloadAndStoreBitmap(String url, String key, String imageId, Context context, Activity activity) {
        // key becomes the storage file name via saveBitmap, and imageId only forms the preference
        // key; the context argument, not the field, is used for preferences.
        new DownloadImage(url, key, imageId, context, activity).execute();
    }

    /**
     * Returns null when no community is loaded; for community "c1" and file "f9" the result is the
     * host followed by "communities/c1/amazon_files/f9".
     */
    public static String getFileUrl(String fileId) {
        if (DataController.getInstance().getCommunity() == null) {
            return null;
        }
        String communityId = DataController.getInstance().getCommunity().get_id();

        return UtilServer.getHost() + "communities/" + communityId + "/amazon_files/" + fileId;
    }

    public void UriToBytesArray(Object obj, String uri) {
        // The fetched bytes reach the caller only when obj is an ActPdfViewer; for any other
        // object the result is dropped.
        new RetrieveByteArray(obj).execute(uri);
    }

    /**
     * Non-static so that doInBackground can call the enclosing instance's saveBitmap, which uses
     * that instance's context and community id.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Boolean> {
        private final String  url;
        private final String  key;
        private final Context context;
        private final Activity listener;
        private final String image_id;

        public DownloadImage(String url, String key, String imageId, Context context, Activity listener) {
            this.url = url;
            this.key = key;
            this.image_id = imageId;
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Follows at most one 301/302 redirect by hand, taking the Location header; a
                // second redirect response is then treated like any other non-404 body.
                HttpURLConnection httpcon = HttpHelper.getHttpConnection(this.url);
                int status = httpcon.getResponseCode();

                //If status is redirect or found then do the following steps..
                if (status == HttpsURLConnection.HTTP_MOVED_TEMP || status == HttpsURLConnection.HTTP_MOVED_PERM) {
                    String newUrl = httpcon.getHeaderField("Location");

                    httpcon = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                            new URL(newUrl).openConnection());
                }

                // Any status other than 404, including other errors, falls through to decoding; an
                // error body that is not an image decodes to null and returns false.
                if (httpcon.getResponseCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
                    return false;
                } else {
                    InputStream is = httpcon.getInputStream();

                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTempStorage = new byte[16 * 1024];
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    bitmap = BitmapFactory.decodeStream(is, null, options);

                    if (bitmap != null) {
                        return saveBitmap(key, bitmap);
                    }
                    return false;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);

                if (e.getMessage() != null) {
                    Log.e(TAG, "Error: " + e.getMessage());
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // On success the flag "image_stored" + image_id is set in the default preferences, so
            // image id "42" gives key "image_stored42".
            if (bool) {
                Log.d(TAG, key + " image stored.");

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("image_stored" + image_id, true);
                editor.apply();
            } else {
                Log.e(TAG, key + " image not stored..");
            }

            // Callback
            if (this.listener instanceof ActSplashscreen) {
                ((ActSplashscreen) listener).onImageDownloadedResult(bool, key);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Downloading: " + key);
        }
    }

    /**
     * Reads the whole Uri content into memory; on IOException or OutOfMemoryError during the copy,
     * whatever was copied so far is returned, possibly nothing.
     */
    public static byte[] getBytes(Context context, Uri uri) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        InputStream inputStream = null;

        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            ByteStreams.copy(inputStream, byteBuffer);
        } catch (IOException | OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                byteBuffer.close();
            } catch (IOException ignored) {
            }
        }

        try {
            // toByteArray makes a second full copy, which can itself run out of memory; an empty
            // array signals that case.
            return byteBuffer.toByteArray();
        } catch (OutOfMemoryError e) {
            // Too large to copy into a single array
            return new byte[0];
        }
    }

    /**
     * Retrieve a file name from a {@link Uri}
     *
     * @param context Application {@link Context}
     * @param uri     {@link Uri} of the file
     * @return Name of the file represented by the {@code uri}
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;

        try {
            // First choice is the DocumentFile name; a null result or an exception falls through
            // to the next strategy.
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            if (documentFile != null) {
                name = documentFile.getName();

                if (name != null) {
                    return name;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // For content Uris the provider's DISPLAY_NAME column is queried, and a missing column
        // (index -1) leaves the name null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (columnIndex != -1) {
                        name = cursor.getString(columnIndex);
                    }
                }
            }
        }

        // Last resort is the final path segment, so a path "/storage/docs/report.pdf" gives
        // "report.pdf".
        if (name == null) {
            name = uri.getPath();

            int index = name.lastIndexOf('/');
            if (index != -1) {
                name = name.substring(index + 1);
            }
        }

        return name;
    }

    public static String getFileType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    public static String getFileExtension(Context context, Uri uri) {
        String file = getFileName(context, uri);
        String result = "";
        if (file != null) {
            // Takes the text after the last dot, so "archive.tar.gz" gives "gz"; a name with no
            // dot, or a null name, gives "".
            int index = file.lastIndexOf('.');
            if (index >= 0) {
                result = file.substring(index + 1);
            }
        }
        return result;
    }

    public static int getSizeInKb(Context context, Uri uri) {
        int size = 0;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // getStatSize returns -1 when the size is unknown, which rounds to 0; 1536 bytes gives
            // 1.5, which rounds to 2 KB.
            float sizeBytes = parcelFileDescriptor.getStatSize();
            size = Math.round(sizeBytes * 1f / BYTES_IN_KB);
        } catch (FileNotFoundException ignored) {
        }
        return size;
    }

    public static void openFile(Context context, Attachment attachment, Fragment fragment, ViewHttpFileListener viewHttpFileListener) {
        // Copies only type, extension, title and id into a MomentFile, so attachments take the
        // same open path as moment files.
        MomentFile file = new MomentFile();
        file.fileType = attachment.getFileType();
        file.extension = attachment.getExtension();
        file.title = attachment.getTitle();
        file.set_id(attachment.get_id());

        openFile(context, file, file.fileType, fragment, viewHttpFileListener);
    }

    public static void openFile(Context context, MomentFile file) {
        openFile(context, file, file.fileType);
    }

    public static void openFile(Context context, MomentFile file, String fileType) {
        openFile(context, file, fileType, null, null);
    }

    public static void openFile(Context context, MomentFile file, Fragment fragment, ViewHttpFileListener viewHttpFileListener) {
        openFile(context, file, file.fileType, fragment, viewHttpFileListener);
    }

    /**
     * Every openFile overload ends here; the null checks make a missing context or file a silent
     * no-op.
     */
    public static void openFile(Context context, MomentFile file, String fileType, Fragment fragment, ViewHttpFileListener viewHttpFileListener) {
        if (context == null || file == null) {
            return;
        }

        String url = getFileUrl(file.get_id());
        // Matched case-insensitively; the url extra is null when no community is loaded.
        if ("application/pdf".equalsIgnoreCase(fileType)) {
            Intent intent = new Intent(context, ActPdfViewer.class);
            intent.putExtra("title", file.title);
            intent.putExtra("url", url);
            intent.putExtra("file_id", file.get_id());
            context.startActivity(intent);
        } else {
            viewHttpFile(context, file, fileType, url, fragment, viewHttpFileListener);
        }
    }

    /**
     * Offers the user a download when a file cannot be opened in place; the fragment is preferred
     * as the download host when one is given.
     */
    private static void dialogDownload(Context context, MomentFile file, String fileType, Fragment fragment) {
        if (fragment != null && fragment.getActivity() != null && fragment.getActivity().isFinishing()) {
            return; // The fragment's Activity is finishing/gone, we cannot show a dialog anymore
        }

        Activity activity = Util.getActivityByContext(context);
        if (activity != null && activity.isFinishing()) {
            return; // The Activity is finishing/gone, we cannot show a dialog anymore
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.common_dialog_no_app_title);
        builder.setMessage(R.string.common_dialog_no_app_message);
        builder.setPositiveButton(R.string.common_file_download, (dialog, which) -> {
            if (fragment != null) {
                DownloadHelper.downloadFile(fragment, getFileUrl(file.get_id()), fileType, file.title, file.get_id());
            } else {
                DownloadHelper.downloadFile(activity, getFileUrl(file.get_id()), fileType, file.title, file.get_id());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.show();
    }

    private static void viewHttpFile(final Context context, final MomentFile file, final String fileType, final String url, Fragment fragment, final ViewHttpFileListener listener) {
        if (context == null || file == null) {
            return;
        }

        // Network and disk work run on a plain thread, and listener callbacks and dialogs are
        // posted to the UI thread only when the context resolves to an Activity.
        Thread thread = new Thread(() -> {
            final Activity activity = Util.getActivityByContext(context);

            URLConnection urlConnection;

            InputStream is = null;
            OutputStream out = null;

            try {
                if (listener != null && activity != null) {
                    activity.runOnUiThread(listener::onStart);
                }

                urlConnection = HttpHelper.getHttpConnection(url);
                urlConnection.connect();

                int status = ((HttpURLConnection) urlConnection).getResponseCode();
                if (status == HttpsURLConnection.HTTP_MOVED_TEMP || status == HttpsURLConnection.HTTP_MOVED_PERM) {
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                            new URL(urlConnection.getHeaderField("Location")).openConnection());
                }

                // getContentLength is -1 when the server sends no length, so such files never hit
                // the size limit; a 60 MB file exceeds 52,428,800 and shows the dialog instead.
                int contentLength = urlConnection.getContentLength();
                if (contentLength > MAX_OPEN_FILE_DOWNLOAD_SIZE && activity != null) {
                    activity.runOnUiThread(() -> {
                        dialogDownload(context, file, fileType, fragment);

                        if (listener != null) {
                            // The large-file branch reports onOpen rather than onFail, since the
                            // user has been given the download choice; without an Activity this
                            // branch is skipped and the download proceeds.
                            listener.onOpen();
                        }
                    });

                    return;
                }

                File docsFolder = new File(context.getCacheDir(), "documents");
                // The result is ignored because the folder usually exists already after the first
                // call.
                docsFolder.mkdir();
                // Rejects titles that would resolve outside the documents folder before anything
                // is written.
                File file1 = getFileInFolder(docsFolder, file.title);

                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws and the catch path runs.
                Uri uri = FileProvider.getUriForFile(context, "nl.alvinor.socie.exampleclub.fileprovider", file1);

                // Reuse the cached copy when its size matches
                if (!file1.exists() || file1.length() != contentLength) {
                    is = new BufferedInputStream(urlConnection.getInputStream());
                    // With an unknown length of -1 no existing file matches, so the file is
                    // downloaded again each time.
                    out = new FileOutputStream(file1);

                    ByteStreams.copy(is, out);
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, fileType);
                // The read grant lets the receiving app open the FileProvider Uri, which it could
                // not read otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);

                if (listener != null && activity != null) {
                    activity.runOnUiThread(listener::onOpen);
                }
            } catch (Exception e) {
                if (activity != null) {
                    activity.runOnUiThread(() -> dialogDownload(context, file, fileType, fragment));
                }

                FirebaseCrashlytics.getInstance().recordException(e);

                if (listener != null && activity != null) {
                    activity.runOnUiThread(listener::onFail);
                }
            } finally {
                // Runs on the early return from the size check too, where both streams are still
                // null.
                try {
                    if (is != null) is.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
            }
        });

        thread.start();
    }

    /**
     * Resolves name against folder and requires the canonical result to stay inside it; with
     * folder "/cache/documents", "a.pdf" passes but "../x" resolves to "/cache/x" and throws.
     */
    private static File getFileInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        // The trailing separator stops a sibling such as "/cache/documents2" from passing the
        // prefix test.
        String folderPath = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(folderPath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Static, so unlike DownloadImage it holds no reference to a FileHelper instance.
     */
    private static class RetrieveByteArray extends AsyncTask<String, Void, byte[]> {
        private final Object listener;

        RetrieveByteArray(Object listener) {
            this.listener = listener;
        }

        @Override
        protected byte[] doInBackground(String... strings) {
            try {
                // Same single manual redirect as DownloadImage; after that, 404 and any status
                // other than 200 yield null.
                HttpURLConnection httpcon = HttpHelper.getHttpConnection(strings[0]);
                int status = httpcon.getResponseCode();

                if (status == HttpsURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {
                    httpcon = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                            new URL(httpcon.getHeaderField("Location")).openConnection());
                }

                if (httpcon.getResponseCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
                    return null;
                }

                InputStream inputStream = null;
                if (httpcon.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(httpcon.getInputStream());
                }

                if (inputStream == null) {
                    return null;
                }

                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int len;
                // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }

                byteBuffer.flush();
                return byteBuffer.toByteArray();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Null here and in the early returns means failure, and that null is still passed on
            // to the viewer.
            return null;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Callback
            if (this.listener instanceof ActPdfViewer) {
                ((ActPdfViewer) listener).onFileDownloadedResult(result);
            }
        }
    }

    /**
     * Callbacks are no-ops by default, so subclasses override only the ones they need. onStart
     * fires before connecting, onOpen fires after the viewer intent is launched or the large-file
     * dialog is shown, and onFail fires after any exception.
     */
    public static class ViewHttpFileListener {
        protected void onStart() {
        }

        protected void onOpen() {
        }

        protected void onFail() {
        }
    }

    /**
     * Does the work on whichever thread runs it, and calls the listener on that same thread.
     */
    public static class BitmapUriToBytesRunnable implements Runnable {

        private final OnBytesListener listener;
        private final Context         context;
        private final Uri             uri;

        public BitmapUriToBytesRunnable(Context context, Uri uri, OnBytesListener onBytesListener) {
            this.context = context;
            this.uri = uri;
            this.listener = onBytesListener;
        }

        @Override
        public void run() {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), this.uri);
                if (bitmap != null) {
                    // The image is resized first so that rotation and compression work on at most
                    // 2048 pixels instead of the full-size image.
                    bitmap = ImageHelper.resizeBitmap(bitmap, MAX_BITMAP_SIZE);
                    bitmap = ImageHelper.rotateBitmap(this.context, this.uri, bitmap);
                    byte[] bitmapData = ImageHelper.compressBitmap(this.uri, bitmap, BITMAP_COMPRESS_QUALITY);

                    this.listener.onBytes(bitmapData);
                } else {
                    this.listener.onFail();
                }
            } catch (IOException | OutOfMemoryError e) {
                // Out-of-memory on large images is reported as failure; runtime exceptions from
                // the helpers are not caught here.
                this.listener.onFail();
            }
        }
    }

    /**
     * Receives exactly one of onBytes or onFail from BitmapUriToBytesRunnable for each
     * IOException-or-success outcome it handles.
     */
    public interface OnBytesListener {
        void onBytes(byte[] bytes);

        void onFail();
    }
}
