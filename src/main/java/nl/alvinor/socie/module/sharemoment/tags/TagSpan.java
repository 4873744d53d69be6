/*
 * Builds text showing a member's full name in blue, whose span object also carries that
 * membership, so code reading the text back can recover who was tagged.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public final class TagSpan extends ForegroundColorSpan {
    private final AppendedMembership membership;

    public static Spannable getSpannable(Context context, AppendedMembership membership) {
        TagSpan span = new TagSpan(context, membership);
        String membershipName = MembershipHelper.getFullName(context, membership);
        Spannable spannable = new SpannableString(membershipName);
        // The span covers the whole name; exclusive-exclusive keeps text typed directly before or
        // after it outside the span.
        spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private TagSpan(Context context, AppendedMembership membership) {
        super(ContextCompat.getColor(context, R.color.txtBlue));
        this.membership = membership;
    }

    public AppendedMembership getMembership() {
        return membership;
    }
}
