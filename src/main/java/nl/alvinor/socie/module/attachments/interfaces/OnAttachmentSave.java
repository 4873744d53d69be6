/*
 * Callback that receives a list of attachments to save.
 */
package nl.alvinor.socie.module.attachments.interfaces;

import java.util.List;

import nl.alvinor.socie.model.images_files.Attachment;

public interface OnAttachmentSave {

    void save(List<Attachment> attachmentList);
}
