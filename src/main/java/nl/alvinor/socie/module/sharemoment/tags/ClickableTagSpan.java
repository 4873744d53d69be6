package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

/**
 * Tag extension of ClickableSpan that colors the text and associates a membership with it
 */
public final class ClickableTagSpan extends ClickableSpan {

    private final int textColor;
    private final AppendedMembership membership;

    /**
     * Covers the member's full name with a single span from its first to last character, so the
     * whole name is clickable.
     */
    public static Spannable getSpannable(Context context, AppendedMembership membership, int textColor) {
        ClickableTagSpan clickableTagSpan = new ClickableTagSpan(membership, textColor);
        String text = MembershipHelper.getFullName(context, membership);
        SpannableString ss = new SpannableString(text);
        ss.setSpan(clickableTagSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Private so instances are only created through getSpannable.
     */
    private ClickableTagSpan(AppendedMembership membership, int textColor) {
        this.textColor = textColor;
        this.membership = membership;
    }

    @Override
    public void onClick(View widget) {
        MembershipHelper.openMembership(widget.getContext(), membership);
    }

    /**
     * Override ClickableSpan method to style (update drawstate) text with
     * the color that was passed to the constructor
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
    }
}
