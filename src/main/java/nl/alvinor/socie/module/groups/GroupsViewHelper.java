/*
 * Builds the short access label for a group: on Android P and later it starts with an icon glyph
 * set in a bundled icon font at a fixed size, then a space and the public or private access text.
 * Both the icon and the text are chosen from the group's canJoin flag.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;

import androidx.core.content.res.ResourcesCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public final class GroupsViewHelper {

    private static final int ICON_SIZE_DP = 12;

    private GroupsViewHelper() {
        //empty constructor
    }

    public static CharSequence getCanJoinMembershipCountText(Context context, AppendedGroup group) {
        Editable membershipCountText = new SpannableStringBuilder();

        // TypefaceSpan taking a Typeface object only exists from API 28, so on older versions the
        // label is text only, without the icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface font = ResourcesCompat.getFont(context, R.font.fontawesome_solid);
            // AbsoluteSizeSpan reads its int as pixels, so the icon size has to be a pixel value
            // taken from the context.
            int dimensionPixelSize = ContextHelper.getDimensionPixelSize(context, ICON_SIZE_DP);
            int iconLabel = group.canJoin ? R.string.fa_globe_europe : R.string.fa_lock;
            SpannableString icon = new SpannableString(context.getString(iconLabel));
            icon.setSpan(new AbsoluteSizeSpan(dimensionPixelSize), 0, icon.length(), 0);
            icon.setSpan(new TypefaceSpan(font), 0, icon.length(), 0);

            membershipCountText.append(icon);
        }

        int labelId = group.canJoin ? R.string.common_public_access : R.string.common_private_access;
        // The separator is only added when the icon was appended, so below P the label has no
        // leading space.
        if (membershipCountText.length() > 0) {
            membershipCountText.append(" ");
        }
        membershipCountText.append(context.getString(labelId));

        return membershipCountText;
    }
}
