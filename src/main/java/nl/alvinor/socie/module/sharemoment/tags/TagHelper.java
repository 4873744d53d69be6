/*
 * Converts between tags in text and a plain form with numbered placeholders "@[0]", "@[1]" and so
 * on. getTextWithTagPlaceholders and getMentionedMembershipIds both walk a text's TagSpan objects
 * in getSpans order. Run on the same text, placeholder i and list entry i therefore refer to the
 * same membership. The reverse methods replace placeholder i with the i-th given membership,
 * either as a colored ClickableTagSpan for display or as a TagSpan for editing.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.KeyId;

public final class TagHelper {

    private TagHelper() {
    }

    public static CharSequence getTextWithTagPlaceholders(Spanned spanned) {
        Editable text = new SpannableStringBuilder(spanned);
        TagSpan[] tagSpans = spanned.getSpans(0, spanned.length(), TagSpan.class);
        for (int i = 0; i < tagSpans.length; i++) {
            TagSpan span = tagSpans[i];
            // Positions are read from the working copy because each replacement shifts the text
            // after it.
            text.replace(text.getSpanStart(span), text.getSpanEnd(span), "@[" + i + "]");
        }
        return text;
    }

    public static CharSequence getTextWithTagSpans(Context context, CharSequence text, AppendedMembership... appendedMemberships) {
        // The default tag color is the txtBlue color resource.
        return getTextWithTagSpans(context, text, appendedMemberships, context.getResources().getColor(R.color.txtBlue));
    }

    public static CharSequence getTextWithTagSpans(@NonNull Context context, CharSequence text, @Nullable AppendedMembership[] appendedMemberships, int color) {
        if (appendedMemberships != null) {
            Editable res = new SpannableStringBuilder(text);

            for (int i = 0; i < appendedMemberships.length; i++) {
                AppendedMembership membership = appendedMemberships[i];

                String tag = "@[" + i + "]";
                // Only the first "@[i]" is replaced, and "@[1]" does not match "@[10]" because the
                // closing bracket must follow. Placeholders without a matching membership stay as
                // written.
                int tagStartIndex = res.toString().indexOf(tag);

                if (tagStartIndex >= 0) {
                    // The end is one past the next ']'. In "Hi @[0]!" the start is 3 and ']' is at
                    // 6, so positions 3 to 7 are replaced.
                    int tagEndIndex = res.toString().indexOf(']', tagStartIndex) + 1;
                    CharSequence span = ClickableTagSpan.getSpannable(context, membership, color);

                    res.replace(tagStartIndex, tagEndIndex, span);
                }
            }
            return res;
        } else {
            // A null array leaves the text as it came in, placeholders included.
            return text;
        }
    }


    public static CharSequence getEditableTextWithTagSpans(Context context, CharSequence text, AppendedMembership... appendedMemberships) {
        if (appendedMemberships != null) {
            Editable res = new SpannableStringBuilder(text);

            for (int i = 0; i < appendedMemberships.length; i++) {
                AppendedMembership membership = appendedMemberships[i];

                String tag = "@[" + i + "]";
                int tagStartIndex = res.toString().indexOf(tag);

                if (tagStartIndex >= 0) {
                    int tagEndIndex = res.toString().indexOf(']', tagStartIndex) + 1;
                    // Same placeholder handling as above, but with TagSpan, the span
                    // TagEditTextView treats as a tag.
                    CharSequence span = TagSpan.getSpannable(context, membership);

                    res.replace(tagStartIndex, tagEndIndex, span);
                }
            }
            return res;
        } else {
            return text;
        }
    }

    public static List<KeyId> getMentionedMembershipIds(Spanned editText) {
        List<KeyId> membershipIds = new ArrayList<>();
        TagSpan[] spans = editText.getSpans(0, editText.length(), TagSpan.class);
        for (TagSpan span : spans) {
            KeyId keyId = new KeyId();
            // Only the membership's _id is kept, wrapped in a KeyId.
            keyId.set_id(span.getMembership()._id);
            membershipIds.add(keyId);
        }
        return membershipIds;
    }
}
