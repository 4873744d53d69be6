/*
 * Callback receiving the new AttachmentItemWidgetState of an attachment item widget.
 */
package nl.alvinor.socie.module.attachments.interfaces;

import nl.alvinor.socie.module.attachments.models.AttachmentItemWidgetState;

public interface OnAttachmentItemWidgetStateChange {

    void stateChanged(AttachmentItemWidgetState attachmentItemWidgetState);
}
