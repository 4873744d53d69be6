/*
 * Volley callback that opens a moment file after a successful fetch.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;

import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.images_files.MomentFile;

/**
 * Opens a moment file once its file record has been fetched from the server.
 */
public class OnFileLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<File> {

    /**
     * Kept for FileHelper.openFile, which opens the momentFile given at construction.
     */
    private final Context context;
    private final MomentFile momentFile;

    public OnFileLoadedListener(Context context, MomentFile momentFile) {
        super(context);
        this.context = context;
        this.momentFile = momentFile;
    }

    @Override
    public void onResponse(File file) {
        FileHelper.openFile(context, momentFile);
    }
}
