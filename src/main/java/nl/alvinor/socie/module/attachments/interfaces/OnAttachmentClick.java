/*
 * Click callback receiving an AttachmentItemWidget and the Attachment that widget shows.
 */
package nl.alvinor.socie.module.attachments.interfaces;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.AttachmentItemWidget;

public interface OnAttachmentClick {

    void click(AttachmentItemWidget attachmentItemWidget, Attachment attachment);
}
