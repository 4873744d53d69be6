/*
 * Stores a new login session, routes the user onward after login, and ends the session on logout.
 * setAuth puts the access token into SocieAuthHandler and the refresh token into
 * SecurePreferences. logIn calls setAuth first and then starts either the splash screen or the
 * my-apps screen as a fresh task. logOff clears the current membership, the saved community and
 * membership ids and all secure preferences, then restarts at StartActivity.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.SocieToken;
import nl.alvinor.socie.module.login.StartActivity;

public final class AuthHelper {

    private AuthHelper() {
    }

    public static void setAuth(Context context, AuthResponse authResponse) {
        SocieToken socieToken = new SocieToken();
        socieToken.setAccess_token(authResponse.accessToken);

        // A missing or non-positive lifetime falls back to 60; a positive long is narrowed to int.
        if (authResponse.expiresIn > 0) {
            socieToken.setExpires_in((int) authResponse.expiresIn);
        } else {
            socieToken.setExpires_in(60);
        }

        SocieAuthHandler.getInstance().setSocieToken(socieToken);

        SecurePreferences securePreferences = new SecurePreferences(context);
        // Any stored password is removed before the refresh token is saved.
        securePreferences.removeValue("AUTH_PASSWORD");

        // Save refresh token
        securePreferences.put("AUTH_REFRESH_TOKEN", authResponse.refreshToken);
    }

    public static void logIn(Context context, AuthResponse authResponse, String inviteCode) {
        logIn(context, authResponse, inviteCode, null);
    }

    public static void logIn(Context context, AuthResponse authResponse, String inviteCode, String lastDeepLink) {
        setAuth(context, authResponse);
        Intent intent;

        // The membership check runs first and is always called. The demo account and deep link
        // checks are evaluated only when it returns false.
        if (SocieAuthHandler.getInstance().initSingleCommunityMembershipPreferences(context) || SocieAuthHandler.getInstance().isAndroidDemoAccount() || lastDeepLink != null) {
            intent = new Intent(context, ActSplashscreen.class);
        } else {
            intent = new Intent(context, FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.my_apps_fragment);
            intent.putExtra("invite_code", inviteCode);

            // Reaching this branch is reported as a non-fatal exception carrying the auth and data
            // state, and pending reports are sent right away.
            String message = "See Logs in Firebase Crashlytics for non-truncated data\n"
                    + SocieAuthHandler.getInstance() + "\n"
                    + DataController.getInstance();

            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.log(message);
            firebaseCrashlytics.recordException(new Exception(message));
            firebaseCrashlytics.sendUnsentReports();
        }

        // CLEAR_TASK together with NEW_TASK removes the existing screens from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void logOff(Context context) {
        DataController.getInstance().setMeMembership(null);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove("community_id");
        edit.remove("membership_id");
        edit.apply();

        // Clearing secure preferences also removes the refresh token saved by setAuth.
        new SecurePreferences(context).clear();

        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("disable_request_credentials", true);
        context.startActivity(intent);
    }
}
