/*
 * Shows a prompt row for writing a post, with the current user's avatar, a text prompt and either
 * a plus button or an attachment button. All clicks go to one optional listener: the text prompt
 * and the attachment button both report a write-post click, with a flag telling which one was
 * tapped. showPlusButton and showAttachmentButton switch which of the two buttons is visible.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WritePostView extends FrameLayout {

    private OnWritePostClickListener listener;
    private ConstraintLayout plusButton;
    private View writePostAttachmentButton;

    /**
     * onWritePostClick gets false from the text prompt and true from the attachment button;
     * onPlusButtonClick comes only from the plus button.
     */
    public interface OnWritePostClickListener {
        void onWritePostClick(boolean withAttachments);
        void onPlusButtonClick();
    }

    public WritePostView(@NonNull Context context) {
        this(context, null);
    }

    public WritePostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.write_post_view, this);

        // The avatar is set once, at construction, and only when both the membership and its
        // appended membership exist; later changes are not reflected.
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null && meMembership.appendedMembership != null) {
            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), meMembership.appendedMembership);
            WidgetAvatar widgetAvatar = findViewById(R.id.write_post_avatar_view);
            widgetAvatar.setBorderRadiusRounded();
            widgetAvatar.setPlaceholderText(meMembership.appendedMembership.avatarLetters);
            widgetAvatar.setImageURI(avatarUrl);
        }

        TextView writePostText = findViewById(R.id.write_post_text_view);
        // The listener is checked at click time, so it can be set after construction, and clicks
        // before that are ignored.
        writePostText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWritePostClick(false);
            }
        });

        plusButton = findViewById(R.id.plus_button);
        plusButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlusButtonClick();
            }
        });

        writePostAttachmentButton = findViewById(R.id.write_post_attachment_button);
        writePostAttachmentButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWritePostClick(true);
            }
        });
    }

    /**
     * This method and showAttachmentButton show exactly one of the two buttons; until one is
     * called, the layout's own visibility applies.
     */
    public void showPlusButton() {
        plusButton.setVisibility(VISIBLE);
        writePostAttachmentButton.setVisibility(GONE);
    }

    public void showAttachmentButton() {
        plusButton.setVisibility(GONE);
        writePostAttachmentButton.setVisibility(VISIBLE);
    }

    /**
     * Replaces any earlier listener; passing null makes every click do nothing.
     */
    public void setOnWritePostClickListener(OnWritePostClickListener listener) {
        this.listener = listener;
    }
}
