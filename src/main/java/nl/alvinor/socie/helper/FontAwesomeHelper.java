/*
 * Turns icon keys of the form prefix_hex, such as "FAS_f0f3", into a glyph character and its
 * matching icon font, for TextViews or drawables. The prefix before the underscore picks the
 * solid, regular or brands font, and the hex part after it becomes the character. getInstance
 * loads the three typefaces into static fields that every instance shares. setTypeface and
 * setIconFa use those fields, so getInstance must have been called with a context first. The
 * static getTypeface and getDrawable methods skip that cache and load the fonts through FontHelper
 * on every call.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;

@SuppressWarnings("WeakerAccess")
public class FontAwesomeHelper {

    /**
     * Each key is a font prefix, an underscore and a hexadecimal code point. getUnicode reads the
     * part after the underscore, and setTypeface matches the prefix.
     */
    public static final String FAS_BELL = "FAS_f0f3";
    public static final String FAS_BELL_SLASH = "FAS_f1f6";
    public static final String FAS_CALENDAR_ALT = "FAS_f073";
    public static final String FAS_CHECK = "FAS_f00c";
    public static final String FAS_EXCLAMATION_TRIANGLE = "FAS_f071";
    public static final String FAS_INFO_CIRCLE = "FAS_f05a";
    public static final String FAS_PEOPLE_CARRY = "FAS_f4ce";
    public static final String FAS_TIMES = "FAS_f00d";
    public static final String FAS_THUMBTACK = "FAS_f08d";
    public static final String FAS_USER = "FAS_f007";
    public static final String FAS_USERS = "FAS_f0c0";
    public static final String FAS_QRCODE = "FAS_f029";
    public static final String FAS_TROPHY = "FAS_f091";
    public static final String FAS_COG = "FAS_f013";
    public static final String FAS_HOME = "FAS_f015";
    public static final String FAS_HEART = "FAS_f004";
    public static final String FAS_RETWEET = "FAS_f079";
    public static final String FAS_COMMENT = "FAS_f075";
    public static final String FAS_CIRCLE = "FAS_f111";
    public static final String FAS_STAR = "FAS_f005";

    public static final String FAR_SMILE = "FAR_f118";
    public static final String FAR_FILE = "FAR_f15b";
    public static final String FAR_COMMENT = "FAR_f075";
    public static final String FAR_FILE_PDF = "FAR_f1c1";

    public static final String FAB_FACEBOOK_SQUARE = "FAB_f082";
    public static final String FAB_INSTAGRAM = "FAB_f16d";
    public static final String FAB_FLICKR = "FAB_f16e";

    /**
     * Static singleton plus a typeface cache, filled lazily by getInstance. A font is loaded only
     * while its field is still null, so once a font is set, later contexts do not change it.
     */
    private static FontAwesomeHelper fontAwesomeHelper;
    private static Typeface faSolid;
    private static Typeface faRegular;
    private static Typeface faBrands;

    public static FontAwesomeHelper getInstance(Context context) {
        if (fontAwesomeHelper == null) {
            fontAwesomeHelper = new FontAwesomeHelper();
        }
        if (faSolid == null) {
            faSolid = FontHelper.getFont(context, R.font.fontawesome_solid);
        }
        if (faRegular == null) {
            faRegular = FontHelper.getFont(context, R.font.fontawesome_regular);
        }
        if (faBrands == null) {
            faBrands = FontHelper.getFont(context, R.font.fontawesome_brands);
        }
        return fontAwesomeHelper;
    }

    /**
     * FAR selects the regular font and FAB the brands font. Any other prefix, and also a null
     * icon, falls back to the solid font. A null TextView is ignored.
     */
    public void setTypeface(TextView textView, String icon) {
        if (textView != null && icon != null) {
            if (icon.startsWith("FAS")) {
                textView.setTypeface(faSolid);
            } else if (icon.startsWith("FAR")) {
                textView.setTypeface(faRegular);
            } else if (icon.startsWith("FAB")) {
                textView.setTypeface(faBrands);
            } else {
                textView.setTypeface(faSolid);
            }
        } else if (textView != null) {
            textView.setTypeface(faSolid);
        }
    }

    public void setIconFa(TextView textView, String icon) {
        setIconFa(textView, icon, null);
    }

    public void setIconFa(TextView textView, String icon, String text) {
        // A null icon, or one without an underscore, is replaced by the warning-triangle key. That
        // key is valid, so the recursive call ends after one step. The optional text is not passed
        // on in this fallback.
        if (textView == null || icon == null || !icon.contains("_")) {
            if (textView != null) {
                setIconFa(textView, FAS_EXCLAMATION_TRIANGLE);
            }
            Log.e("FontAwesomeHelper", "Invalid icon");
            return;
        }

        setTypeface(textView, icon);

        if (text == null) {
            textView.setText(getUnicode(icon));
        } else {
            // The glyph and the text are joined with a single space, so with icon FAS_f00c and
            // text "Done" the label is that glyph, a space, then "Done".
            textView.setText(getUnicode(icon) + " " + text);
        }
    }

    /**
     * Parses everything after the first underscore as hex and casts the result to char, so only
     * code points up to 0xFFFF come through whole. For FAS_f0f3 the suffix is "f0f3", which parses
     * to 61683. A suffix that is not hex throws NumberFormatException. A null key, or one without
     * an underscore, gives an empty string.
     */
    public static String getUnicode(String icon) {
        if (icon != null && icon.contains("_")) {
            String unicodeString = icon.substring(icon.indexOf('_') + 1);
            char unicodeChar = (char) Long.parseLong(unicodeString, 16);
            // Formatting a char with %s yields a one-character string.
            return String.format("%s", unicodeChar);
        } else {
            return "";
        }
    }

    /**
     * Uses the same prefix rule as setTypeface, but fetches the font through FontHelper on each
     * call. Because of that it works without getInstance.
     */
    public static Typeface getTypeface(Context context, String icon) {
        if (icon != null) {
            if (icon.startsWith("FAR")) {
                return FontHelper.getFont(context, R.font.fontawesome_regular);
            } else if (icon.startsWith("FAB")) {
                return FontHelper.getFont(context, R.font.fontawesome_brands);
            }
        }

        return FontHelper.getFont(context, R.font.fontawesome_solid);
    }

    /**
     * An invalid key yields a drawable with empty text in the solid font, sized to
     * R.dimen.text_size.
     */
    public static TextDrawable getDrawable(Context context, String icon) {
        String unicode = getUnicode(icon);

        Typeface typeface = getTypeface(context, icon);

        TextDrawable textDrawable = new TextDrawable(unicode);
        textDrawable.setTypeface(typeface);
        textDrawable.setTextSize(context.getResources().getDimension(R.dimen.text_size));

        return textDrawable;
    }

    /**
     * Here the glyph comes from a string resource rather than a key, so the solid font is always
     * used.
     */
    public static TextDrawable getDrawable(Context context, @StringRes int unicodeRes) {
        return getDrawable(context, unicodeRes, context.getResources().getDimension(R.dimen.text_size));
    }

    public static TextDrawable getDrawable(Context context, @StringRes int unicodeRes, float textSize) {
        TextDrawable textDrawable = new TextDrawable(context.getString(unicodeRes));
        textDrawable.setTypeface(FontHelper.getFont(context, R.font.fontawesome_solid));
        textDrawable.setTextSize(textSize);
        return textDrawable;
    }
}
