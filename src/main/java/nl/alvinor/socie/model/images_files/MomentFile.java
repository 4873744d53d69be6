/*
 * File record extending KeyId, with public title, type, extension and file-type strings.
 */
package nl.alvinor.socie.model.images_files;

import nl.alvinor.socie.model.nested.KeyId;

public class MomentFile extends KeyId {
    public String title;
    public String type;
    public String extension;
    public String fileType;
}
