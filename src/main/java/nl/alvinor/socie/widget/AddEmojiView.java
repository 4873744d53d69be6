/*
 * A frame that inflates the add-reaction layout and, on each tap, builds a new emoji picker dialog
 * whose listener is whatever EmojiViewHelper was set last. Until setEmojiViewHelper has been
 * called, taps do nothing, so the owner must set the helper before the button is of use.
 */
package nl.alvinor.socie.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogEmojiSelect;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.util.Util;

/**
 * Add-reaction button kept apart from an emoji row; a tap opens the emoji picker, which reports
 * the choice to the row's EmojiViewHelper.
 */
public class AddEmojiView extends FrameLayout {

    /**
     * Null until setEmojiViewHelper runs; the click listener reads it at tap time, so a helper set
     * after construction still takes effect.
     */
    private EmojiViewHelper emojiViewHelper;

    public AddEmojiView(@NonNull Context context) {
        this(context, null);
    }

    public AddEmojiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.add_emoji_view, this);
        setContentDescription(context.getString(R.string.comments_add_emoji));

        setOnClickListener(v -> {
            // The dialog needs a FragmentActivity's fragment manager, so the activity is resolved
            // from the view's context.
            Activity activity = Util.getActivityByContext(getContext());

            // With no helper or a host that is not a FragmentActivity, the tap is ignored.
            if (emojiViewHelper != null && activity instanceof FragmentActivity) {
                DialogEmojiSelect dialogEmojiSelect = new DialogEmojiSelect();
                dialogEmojiSelect.setListener(emojiViewHelper);
                dialogEmojiSelect.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
            }
        });
    }

    public void setEmojiViewHelper(EmojiViewHelper emojiViewHelper) {
        this.emojiViewHelper = emojiViewHelper;
    }
}
