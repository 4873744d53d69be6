/*
 * Collects SaveAble items and uploads each one into a fixed folder. upload walks the list and
 * reads each item's display name, MIME type and bytes from its Uri. It hands them to a new
 * VolleyFeedLoader along with a FileSaverListener, which pairs the returned KeyId with that item.
 * The callback is therefore per file, so three queued files mean up to three onSuccess calls.
 */
package nl.alvinor.socie.util.storage;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.nested.KeyId;

public class FileSaver<E extends SaveAble> {

    private Context context;
    private String folder;

    private ArrayList<E> files;

    public FileSaver(Context context, String folder) {
        this.context = context;
        this.folder = folder;

        files = new ArrayList<>();
    }

    public FileSaver(Context context, String folder, List<E> files) {
        this(context, folder);

        // Items without a Uri are dropped here, while addFile only rejects a null item.
        if (files != null)
            for (E file : files) {
                if (file.getUri() != null) addFile(file);
            }
    }

    public void addFile(E file) {
        if (file != null) files.add(file);
    }

    public void upload() {
        upload(null);
    }

    /**
     * A null callback is allowed, because the listener checks it before forwarding.
     */
    public void upload(SocieCallback<Pair<KeyId, E>> callback) {
        for (E file : files) {
            uploadFile(file, callback);
        }
    }

    private void uploadFile(E uploadingFile, SocieCallback<Pair<KeyId, E>> callback) {
        if (uploadingFile != null) {
            Uri uri = uploadingFile.getUri();
            String name = FileHelper.getFileName(context, uri);
            String contentType = context.getContentResolver().getType(uri);
            byte[] bytes = FileHelper.getBytes(context, uri);

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(null, context);
            feedLoader.uploadFile(bytes, folder, name, contentType, new FileSaverListener<E>(context, uploadingFile, callback));
        }
    }
}
