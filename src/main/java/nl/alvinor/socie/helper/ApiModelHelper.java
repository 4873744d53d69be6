/*
 * Static one-line wrappers that build objects tied to a certain Android API level and set view
 * foregrounds. With them, the version checks can stay at the call sites. The wrappers marked with
 * @RequiresApi must only be reached behind an SDK_INT check for that level, as
 * ImageHelper.rotateBitmap does before it reads EXIF data.
 */
package nl.alvinor.socie.helper;

import android.app.NotificationChannel;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.style.TypefaceSpan;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrappers around calls that are only available from a certain API level.
 */
public final class ApiModelHelper {
    //region --- Notifications ---
    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        // The channel only takes effect once it is registered with the system NotificationManager.
        return new NotificationChannel(channelId, name, importance);
    }
    //endregion

    //region --- Image  ---
    @RequiresApi(Build.VERSION_CODES.N)
    public static ExifInterface createExifInterface(InputStream ei) throws IOException {
        // Reads the EXIF tags from the stream. The caller owns the stream and must close it, as
        // rotateBitmap does in its finally block.
        return new ExifInterface(ei);
    }
    //endregion

    //region --- Prepare  ---
    public static void prepareApi() {
        // not prepared
    }

    public static void prepareApiCompat() {
    }

    public static void prepareApiLegacy() {
    }
    //endregion

    //region --- Font ---
    public static TypefaceSpan createTypefaceSpan(Typeface typeface) {
        return new TypefaceSpan(typeface);
    }
    //endregion

    public static void setForeground(ConstraintLayout clMainContent, Drawable drawable) {
        // Delegates to View.setForeground, which draws the drawable over the layout's content.
        clMainContent.setForeground(drawable);
    }

    public static void setForeground(SimpleDraweeView sdvProfilePicture, Drawable drawable) {
        sdvProfilePicture.setForeground(drawable);
    }
}
