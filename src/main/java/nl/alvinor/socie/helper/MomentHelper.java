/*
 * Makes sure a moment's files are in the DataController cache before the caller goes on. getFiles
 * collects the ids not cached yet and sends one request per id. A single shared FilesListener
 * counts the answers down and runs the callback once.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.images_files.MomentFile;

public final class MomentHelper {

    private MomentHelper() {
        // not initializable
    }

    /**
     * Loads the moment's files that are not cached yet (the loader caches them in the
     * DataController) and runs onLoaded once all requests have finished, also when some failed.
     */
    public static void getFiles(Context context, List<MomentFile> momentFiles, Runnable onLoaded) {
        // Null entries, entries without an id and ids already cached are skipped; duplicate ids
        // are kept and each becomes its own request.
        List<String> missingFileIds = new ArrayList<>();
        if (momentFiles != null) {
            for (MomentFile momentFile : momentFiles) {
                if (momentFile != null && momentFile.get_id() != null && DataController.getInstance().getFile(momentFile.get_id()) == null) {
                    missingFileIds.add(momentFile.get_id());
                }
            }
        }

        // With nothing to load, onLoaded runs right away, before getFiles returns.
        if (missingFileIds.isEmpty()) {
            onLoaded.run();
            return;
        }

        FilesListener listener = new FilesListener(context, missingFileIds.size(), onLoaded);
        for (String fileId : missingFileIds) {
            new VolleyFeedLoader(listener, context).getFile(fileId);
        }
    }

    private static final class FilesListener extends VolleyFeedLoader.SocieVolleyFeedListener<File> {
        private final Runnable onLoaded;
        /**
         * Starts at the number of requests sent; completion fires only when it reaches exactly
         * zero.
         */
        private int pendingCount;

        private FilesListener(Context context, int pendingCount, Runnable onLoaded) {
            super(context);
            this.pendingCount = pendingCount;
            this.onLoaded = onLoaded;
        }

        @Override
        public void onResponse(File file) {
            onFinished();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            onFinished();
        }

        /**
         * Success and failure both count down, e.g. three requests go 3, 2, 1, 0 and onLoaded runs
         * on the third answer only.
         */
        private void onFinished() {
            pendingCount--;
            if (pendingCount == 0) {
                onLoaded.run();
            }
        }
    }
}
