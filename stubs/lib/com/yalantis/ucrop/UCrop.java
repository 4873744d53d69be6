package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for uCrop's UCrop builder (com.github.yalantis:ucrop is not served by the registry):
 * start launches the stand-in UCropActivity for REQUEST_CROP, which hands back the image
 * unchanged at the destination uri (getOutput). The options are carried in the intent the way
 * uCrop does, but the stand-in shows no cropping screen that would use them.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    private static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    private static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(new Intent(context, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /**
     * The uri of the result, or null when the result carries none.
     */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Look of the cropping screen, kept as intent extras.
     */
    public static class Options {

        private static final String PREFIX = "com.yalantis.ucrop.";

        private final Bundle optionBundle = new Bundle();

        Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(PREFIX + "ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(PREFIX + "StatusBarColor", color);
        }

        public void setToolbarWidgetColor(int color) {
            optionBundle.putInt(PREFIX + "UcropToolbarWidgetColor", color);
        }

        public void setActiveControlsWidgetColor(int color) {
            optionBundle.putInt(PREFIX + "UcropColorControlsWidgetActive", color);
        }

        /**
         * The gestures allowed on each tab (scale, rotate, aspect ratio), e.g. UCropActivity.ALL.
         */
        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            optionBundle.putIntArray(PREFIX + "AllowedGestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            optionBundle.putBoolean(PREFIX + "FreeStyleCrop", enabled);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            optionBundle.putBoolean(PREFIX + "CircleDimmedLayer", isCircle);
        }
    }
}
