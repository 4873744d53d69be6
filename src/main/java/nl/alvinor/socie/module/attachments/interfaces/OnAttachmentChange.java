/*
 * Callback that hands a listener an Attachment together with the AttachmentItemWidget showing it.
 */
package nl.alvinor.socie.module.attachments.interfaces;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.AttachmentItemWidget;

public interface OnAttachmentChange {

    void notify(AttachmentItemWidget attachmentItemWidget, Attachment attachment);
}
