package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.customization.Customization;
import nl.alvinor.socie.model.login.CustomizationColors;

/**
 * Colours of the current community's customization, and contrast helpers around them.
 */
public final class ColorHelper {

    private ColorHelper() {
        // not initializable
    }

    /**
     * The app's own primary colour, used when the community has none.
     */
    @ColorInt
    public static int getDefaultPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    /**
     * The community's primary colour; the default primary colour when there is no customization
     * or its colour cannot be parsed.
     */
    @ColorInt
    public static int getPrimaryColor(Context context) {
        CustomizationColors colors = getCustomizationColors();
        if (colors != null && !TextUtils.isEmpty(colors.primary)) {
            int color = parseColor(colors.primary);
            // Unparsable strings come back as 0 and fall back here. A fully transparent value does
            // too, since it is equal to 0.
            if (color != Color.TRANSPARENT) {
                return color;
            }
        }
        return getDefaultPrimaryColor(context);
    }

    /**
     * The community's secondary colour, falling back to the primary colour.
     */
    @ColorInt
    public static int getSecondaryColor(Context context) {
        CustomizationColors colors = getCustomizationColors();
        if (colors != null && !TextUtils.isEmpty(colors.secondary)) {
            int color = parseColor(colors.secondary);
            if (color != Color.TRANSPARENT) {
                return color;
            }
        }
        // The primary colour in turn falls back to the app default, so a colour is always
        // returned.
        return getPrimaryColor(context);
    }

    /**
     * Icons sit on light backgrounds, so a light primary colour is replaced by the blue text
     * colour.
     */
    @ColorInt
    public static int getPrimaryIconColor(Context context) {
        int color = getPrimaryColor(context);
        if (isDarkColor(color)) {
            return color;
        }
        return ContextCompat.getColor(context, R.color.txtBlue);
    }

    /**
     * Like getPrimaryIconColor, for the secondary colour; a light one becomes the secondary text
     * colour.
     */
    @ColorInt
    public static int getSecondaryIconColor(Context context) {
        int color = getSecondaryColor(context);
        if (isDarkColor(color)) {
            return color;
        }
        return ContextCompat.getColor(context, R.color.txtSecondary);
    }

    /**
     * The text colour that reads well on the primary colour.
     */
    @ColorInt
    public static int getTextColor(Context context) {
        return getForegroundColor(context, getPrimaryColor(context));
    }

    /**
     * White on a dark background, the primary text colour on a light one. A fully transparent
     * background counts as dark, since it shows what lies beneath (usually an image).
     */
    @ColorInt
    public static int getForegroundColor(Context context, @ColorInt int backgroundColor) {
        if (Color.alpha(backgroundColor) == 0 || isDarkColor(backgroundColor)) {
            return ContextCompat.getColor(context, R.color.white);
        }
        return ContextCompat.getColor(context, R.color.txtPrimary);
    }

    /**
     * A badge takes the given colour when it is dark enough to stand out on a light bar; a light
     * or unset colour gives the red badge colour.
     */
    @ColorInt
    public static int getBadgeColor(Context context, @ColorInt int color) {
        // A fully transparent colour counts as unset and gets red, even though isDarkColor would
        // call it dark.
        if (Color.alpha(color) != 0 && isDarkColor(color)) {
            return color;
        }
        return ContextCompat.getColor(context, R.color.btnPrimaryRed);
    }

    /**
     * Uses the perceived brightness (ITU-R BT.601 weights); alpha is ignored.
     */
    public static boolean isDarkColor(@ColorInt int color) {
        // E.g. pure red (255, 0, 0) gives 0.299, which is dark. Pure green gives 0.587, which is
        // light. Grey 128 gives 0.502, which is just light.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    public static boolean isDarkColor(String color) {
        // An unparsable string parses to 0, whose colour channels are black, so it counts as dark.
        return isDarkColor(parseColor(color));
    }

    /**
     * Accepts "#RRGGBB", "#AARRGGBB" and the same without '#'. A null or unparsable string gives
     * 0 (transparent), which callers treat as "no colour".
     */
    @ColorInt
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.TRANSPARENT;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            // Color.parseColor only takes hex values with the '#', so one is added when missing.
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            // Color.parseColor throws IllegalArgumentException for input it does not know.
            return Color.TRANSPARENT;
        }
    }

    /**
     * Replaces the colour's alpha with the given one, from 0 (transparent) to 255 (opaque).
     */
    @ColorInt
    public static int applyAlpha(@ColorInt int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Thumb and track take the primary icon colour when checked and stay grey otherwise.
     */
    public static void setSwitchColor(Context context, Switch switchView) {
        int color = getPrimaryIconColor(context);
        // A ColorStateList uses the first matching state set. The empty set matches every state,
        // so it must stay last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int thumbOffColor = ContextCompat.getColor(context, R.color.white);
        int trackOffColor = ContextCompat.getColor(context, R.color.txtSecondaryLighter);

        switchView.setThumbTintList(new ColorStateList(states, new int[]{color, thumbOffColor}));
        // The checked track is the thumb colour at alpha 128, about half opacity.
        switchView.setTrackTintList(new ColorStateList(states, new int[]{applyAlpha(color, 128), trackOffColor}));
    }

    private static CustomizationColors getCustomizationColors() {
        // Read on every call, so a change of community's customization shows up at once.
        Customization customization = DataController.getInstance().getCustomization();
        return customization != null ? customization.getColors() : null;
    }
}
