/*
 * Pairs a MomentFile with a local uri and mime type, which AddMomentFileView uses to open files
 * that have no id.
 */
package nl.alvinor.socie.module.sharemoment;

import android.net.Uri;

import nl.alvinor.socie.model.images_files.MomentFile;

class MomentFileViewModel {

    public MomentFile momentFile = new MomentFile();
    public Uri uri;
    public String mimeType;

}
