/*
 * Static helpers that hand a web link, map query, phone number or email address to another app
 * through an implicit intent. Each method returns silently on a null context or value, adds the
 * scheme the target expects when it is missing, and starts the activity. An analytics event is
 * logged only after the start succeeds. Any exception, such as no app handling the intent, shows a
 * long failure toast and is recorded in Crashlytics instead of being thrown.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;

public class ActionHelper {

    public static void openUrlExternal(Context context, String uri) {
        openUrlExternal(context, uri, null, null, null);
    }

    public static void openUrlExternal(Context context, String uri, String analyticsEvent) {
        openUrlExternal(context, uri, analyticsEvent, null, null);
    }

    /**
     * analyticsEvent and the extra key and value pass straight to UtilAnalytics; the shorter
     * overloads pass null for them.
     */
    public static void openUrlExternal(Context context, String uri, String analyticsEvent, String extraParamKey, String extraParamValue) {
        if (context == null || uri == null) {
            return;
        }
        try {
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                uri = "http://" + uri;
            }
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(uri)));

            UtilAnalytics.logEvent(context, analyticsEvent, extraParamKey, extraParamValue);
        } catch (Exception e) {
            Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void openMapsUrlExternal(Context context, String uri) {
        if (context == null || uri == null) {
            return;
        }

        try {
            // The value is appended to the Maps query parameter exactly as given, so the caller
            // supplies the address or search text.
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://maps.google.com/maps?q=" + uri)));

            UtilAnalytics.logEvent(context, "MAPS_OPENED");
        } catch (Exception e) {
            Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void openPhoneDialer(Context context, String uri) {
        if (context == null || uri == null) {
            return;
        }

        try {
            // A plain number gets the "tel:" prefix. ACTION_DIAL opens the dialer with the number
            // filled in, and the user still has to place the call.
            if (!uri.startsWith("tel:")) {
                uri = "tel:" + uri;
            }

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));

            context.startActivity(intent);

            UtilAnalytics.logEvent(context, "PHONE_DIALER_OPENED");
        } catch (Exception e) {
            Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void openEmailApp(Context context, String uri) {
        if (context == null || uri == null) {
            return;
        }

        try {

            if (!uri.startsWith("mailto:")) {
                uri = "mailto:" + uri;
            }

            // ACTION_SENDTO with a mailto URI lets only email apps answer the intent.
            context.startActivity(
                    new Intent(Intent.ACTION_SENDTO)
                            .setData(Uri.parse(uri)));

            UtilAnalytics.logEvent(context, "EMAIL_OPENED");
        } catch (Exception e) {
            Toast.makeText(context, R.string.common_request_failed, Toast.LENGTH_LONG).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static String getTermsUrl(Context context) {
        // Locale.getDefault() is written in its toString form, for example "nl_NL". No slash is
        // added between the host and the path.
        return UtilServer.getHost() + "v2/public/urls/terms?bundleIdentifier=" + Util.getBasePackageName(context) + "&language=" + Locale.getDefault();
    }
}
