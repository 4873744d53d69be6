/*
 * Shows one attachment as a row with an editable title, a size line and an action button, and
 * switches between a display state and a name-editing state. Every state change goes through
 * setWidgetState, which stores the state, restyles the action button, enables or disables title
 * input and then tells the state listener. In display state the action button hands this row and
 * its attachment to the click listener, while in edit state the same button clears the title text.
 * Losing focus on the title returns the row to display state, so editing ends without any explicit
 * call from the owner.
 */
package nl.alvinor.socie.module.attachments;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.interfaces.OnAttachmentClick;
import nl.alvinor.socie.module.attachments.interfaces.OnAttachmentItemWidgetStateChange;
import nl.alvinor.socie.module.attachments.models.AttachmentItemWidgetState;
import nl.alvinor.socie.widget.text.AdminEditFileTextWidget;

public class AttachmentItemWidget extends FrameLayout {


    /**
     * Set to DISPLAY_ATTACHMENT at the end of the constructor, so the equals checks in onClick and
     * the state setters have a value to compare from the start.
     */
    private AttachmentItemWidgetState widgetState;
    /**
     * Stays null until updateContent gets a non-null attachment; the click listener receives
     * whatever is held here.
     */
    private Attachment attachment;

    private AdminEditFileTextWidget fileTitle;
    private TextView fileSize, fileAction, fileExtension;

    private OnAttachmentClick onAttachmentClick;
    private OnAttachmentItemWidgetStateChange onAttachmentItemWidgetStateChange;

    public AttachmentItemWidget(Context context) {
        super(context);
        // Inflates the row layout into this frame; the findViewById calls below depend on it
        // running first.
        inflate(getContext(), R.layout.attachment_item_widget, this);

        fileTitle = findViewById(R.id.admin_file_name);
        fileExtension = findViewById(R.id.file_extension_textview);
        fileSize = findViewById(R.id.sub_title_textview);
        fileAction = findViewById(R.id.button_text_view);

        fileAction.setOnClickListener(this::onClick);
        fileTitle.setOnInputFocusChangeListener(this::setOnAttachmentFocusChange);

        // Runs after the input listeners are attached, and the state listener is still null here,
        // so no state notification is sent during construction.
        toDefaultState();
    }

    private void setTitle(Attachment attachment) {

        if (attachment == null) {
            return;
        }

        // A missing or empty title is replaced with the current date and time, written back into
        // the Attachment object itself, so the caller's instance carries the new title too.
        if (attachment.getTitle() == null || attachment.getTitle().isEmpty()) {
            attachment.setTitle(new Date().toString());
        }

        fileTitle.updateContent(attachment);
    }


    private void setSize(String fileSize) {
        // Hidden first so that a null size leaves the line gone rather than showing earlier text.
        this.fileSize.setVisibility(GONE);

        if (fileSize != null) {
            this.fileSize.setVisibility(VISIBLE);
            this.fileSize.setText(fileSize);
        }
    }

    /**
     * Both arguments are resource ids: a string (an icon glyph in both callers) and a color.
     */
    private void setFileAction(int string, int colorResource) {
        this.fileAction.setText(getResources().getString(string));
        this.fileAction.setTextColor(getResources().getColor(colorResource));
    }

    private void setFileAction() {
        // Edit state shows the clear icon in the lighter color, any other state the ellipsis menu
        // icon.
        if (widgetState.equals(AttachmentItemWidgetState.EDIT_NAME_ATTACHMENT)) {
            setFileAction(R.string.fa_circle_xmark, R.color.txtSecondaryLighter);
        } else {
            setFileAction(R.string.fa_ellipsis_h, R.color.txtSecondary);
        }
    }

    private void setFileTitleState() {
        // Input starts disabled and is enabled only in EDIT_NAME_ATTACHMENT, so every other state
        // locks the title.
        fileTitle.setInputEnabled(false);

        if (widgetState.equals(AttachmentItemWidgetState.EDIT_NAME_ATTACHMENT)) {
            fileTitle.setInputEnabled(true);
        }
    }

    /**
     * The same button is a clear control while renaming and an options trigger otherwise.
     */
    private void onClick(View view) {
        if (widgetState.equals(AttachmentItemWidgetState.EDIT_NAME_ATTACHMENT)) {
            fileTitle.clearText();
        } else {
            callOnActionClickListener();
        }
    }

    private void callOnActionClickListener() {
        if (onAttachmentClick != null) {
            onAttachmentClick.click(this, this.attachment);
        }
    }


    public void setOnAttachmentClick(OnAttachmentClick onAttachmentClick) {
        this.onAttachmentClick = onAttachmentClick;
    }


    /**
     * Registered as the title's focus listener; gaining focus changes nothing, losing it ends
     * editing and also fires the state listener through setWidgetState.
     */
    public void setOnAttachmentFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            setWidgetState(AttachmentItemWidgetState.DISPLAY_ATTACHMENT);
        }
    }


    /**
     * The listener is told last, after button and title already reflect the new state, and it is
     * called even when the state is unchanged.
     */
    public void setWidgetState(AttachmentItemWidgetState widgetState) {
        this.widgetState = widgetState;
        setFileAction();
        setFileTitleState();

        if (onAttachmentItemWidgetStateChange != null) {
            onAttachmentItemWidgetStateChange.stateChanged(this.widgetState);
        }
    }

    public AttachmentItemWidgetState getWidgetState() {
        return widgetState;
    }


    public void toDefaultState() {
        setWidgetState(AttachmentItemWidgetState.DISPLAY_ATTACHMENT);
    }


    /**
     * Overload taking a View so it can be used as a click listener method reference.
     */
    public void toDefaultState(View view) {
        toDefaultState();
    }


    public void setOnAttachmentItemWidgetStateChange(OnAttachmentItemWidgetStateChange onAttachmentItemWidgetStateChange) {
        this.onAttachmentItemWidgetStateChange = onAttachmentItemWidgetStateChange;
    }

    /**
     * A null attachment is ignored and the previous one stays, both on screen and for clicks.
     */
    public void updateContent(Attachment attachment) {
        if (attachment == null) {
            return;
        }

        this.attachment = attachment;
        setTitle(attachment);
    }
}
