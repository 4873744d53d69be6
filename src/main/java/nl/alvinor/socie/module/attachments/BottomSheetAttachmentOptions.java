/*
 * Options sheet for one attachment with three actions in fixed order: view, edit name and remove.
 * updateContent has to be called before the sheet is shown, so the actions know which row and
 * attachment to act on and the title shows the attachment's name. View opens the attachment
 * directly, while edit name and remove hand the row and attachment to listeners set by the owner.
 * Each action dismisses the sheet after it runs.
 */
package nl.alvinor.socie.module.attachments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AttachmentHelper;
import nl.alvinor.socie.helper.FragmentHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.interfaces.OnAttachmentChange;
import nl.alvinor.socie.module.events.helpers.TextViewSpanBuilder;

public class BottomSheetAttachmentOptions extends GenericBottomSheet {

    /**
     * Set by updateContent and kept after dismissal, so it points to the last row shown until the
     * next updateContent.
     */
    private AttachmentItemWidget attachmentItemWidget;
    private Attachment attachment;
    private OnAttachmentChange onAttachmentRemoved;
    private OnAttachmentChange onAttachmentNameChange;


    public BottomSheetAttachmentOptions(Context context) {
        super(context);

        List<BottomSheetOption> bottomSheetOptionList = new ArrayList<>();

        //View file
        BottomSheetOption bottomSheetOption1 = new BottomSheetOption();
        bottomSheetOption1.setIcon(getContext(), R.string.fa_eye);
        bottomSheetOption1.setLabel(getContext(), R.string.common_view);
        bottomSheetOption1.setOnClickListener(this::onViewClick);
        bottomSheetOptionList.add(bottomSheetOption1);

        //Edit file name
        BottomSheetOption bottomSheetOption2 = new BottomSheetOption();
        bottomSheetOption2.setIcon(getContext(), R.string.fa_pencil);
        bottomSheetOption2.setLabel(getContext(), R.string.events_edit_name);
        bottomSheetOption2.setOnClickListener(this::onNameEditClick);
        bottomSheetOptionList.add(bottomSheetOption2);

        //Remove file
        BottomSheetOption bottomSheetOption3 = new BottomSheetOption();
        bottomSheetOption3.setIcon(getContext(), R.string.fa_trash);
        bottomSheetOption3.setLabel(getContext(), R.string.common_remove);
        // Remove is the only option drawn in red, for icon, label and icon background.
        bottomSheetOption3.setIconTextColor(getContext().getResources().getColor(R.color.txtRed));
        bottomSheetOption3.setLabelTextColor(getContext().getResources().getColor(R.color.txtRed));
        bottomSheetOption3.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        bottomSheetOption3.setOnClickListener(this::onDeleteClick);
        bottomSheetOptionList.add(bottomSheetOption3);

        setBottomSheetOptions(bottomSheetOptionList);
    }


    public void onViewClick(View view) {
        // Viewing is handled here directly rather than through a listener.
        AttachmentHelper.openAttachment(getContext(), attachment, FragmentHelper.getFragment(getContext()));
        dismiss();
    }


    public void onNameEditClick(View view) {
        if (onAttachmentNameChange != null) {
            // The listener receives the row as well as the attachment so it can switch that row
            // into edit mode.
            onAttachmentNameChange.notify(attachmentItemWidget, attachment);
        }
        // Dismisses even when no listener is set, so the tap is never left without effect on the
        // sheet.
        dismiss();
    }


    public void onDeleteClick(View view) {
        if (onAttachmentRemoved != null) {
            // The owner removes the attachment from its list; this sheet keeps its references
            // until the next updateContent.
            onAttachmentRemoved.notify(attachmentItemWidget, attachment);
        }
        dismiss();
    }

    public void updateContent(AttachmentItemWidget attachmentItemWidget, Attachment attachment) {
        this.attachment = attachment;
        this.attachmentItemWidget = attachmentItemWidget;

        // The title is a file icon followed by the attachment's title, so the attachment passed in
        // must not be null.
        setTitle(new TextViewSpanBuilder(getContext(), Typeface.DEFAULT)
                .addIcon(R.string.fa_file)
                .addText(attachment.getTitle())
                .build());
    }


    public void setOnAttachmentRemoved(OnAttachmentChange onAttachmentRemoved) {
        this.onAttachmentRemoved = onAttachmentRemoved;
    }


    public void setOnAttachmentNameChange(OnAttachmentChange onAttachmentNameChange) {
        this.onAttachmentNameChange = onAttachmentNameChange;
    }
}
