/*
 * Shows a list of Attachment items, each in its own full-width AttachmentItemWidget. The click and
 * state-change callbacks stored through the setters are handed to a widget each time it is bound,
 * so a setter affects rows bound after it is called, not rows already on screen.
 */
package nl.alvinor.socie.module.attachments.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.module.attachments.AttachmentItemWidget;
import nl.alvinor.socie.module.attachments.interfaces.OnAttachmentClick;
import nl.alvinor.socie.module.attachments.interfaces.OnAttachmentItemWidgetStateChange;

public class AttachmentAdapter extends CustomRecycleAdapter<Attachment> {

    private OnAttachmentClick onAttachmentClick;
    private OnAttachmentItemWidgetStateChange onAttachmentItemWidgetStateChange;

    @Override
    public WidgetViewHolder<AttachmentItemWidget> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row takes the full list width and the height of its content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AttachmentItemWidget attachmentItemWidget = new AttachmentItemWidget(parent.getContext());
        attachmentItemWidget.setLayoutParams(layoutParams);

        // viewType is ignored, so every row uses the same widget type.
        return new WidgetViewHolder(attachmentItemWidget);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        AttachmentItemWidget attachmentItemWidget = (AttachmentItemWidget) holder.getWidget();

        // Callbacks are reassigned on each bind, so a recycled widget always carries the adapter's
        // current callbacks, which stay null until the setters run.
        attachmentItemWidget.setOnAttachmentClick(onAttachmentClick);
        attachmentItemWidget.setOnAttachmentItemWidgetStateChange(onAttachmentItemWidgetStateChange);
        // Content is set last, after the callbacks are in place.
        attachmentItemWidget.updateContent(getContent(position));
    }

    public void setOnAttachmentClick(OnAttachmentClick onAttachmentClick) {
        this.onAttachmentClick = onAttachmentClick;
    }

    public void setOnAttachmentItemWidgetStateChange(OnAttachmentItemWidgetStateChange onAttachmentItemWidgetStateChange) {
        this.onAttachmentItemWidgetStateChange = onAttachmentItemWidgetStateChange;
    }
}
