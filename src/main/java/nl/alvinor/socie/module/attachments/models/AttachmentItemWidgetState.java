/*
 * The two states an attachment item widget reports: display, or editing the name.
 */
package nl.alvinor.socie.module.attachments.models;

public enum AttachmentItemWidgetState {

    DISPLAY_ATTACHMENT,
    EDIT_NAME_ATTACHMENT
}
