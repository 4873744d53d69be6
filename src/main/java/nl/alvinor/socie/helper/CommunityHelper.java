/*
 * Works out which Android package a community belongs to and restarts the app into a community.
 * The startCommunity overloads all end in the no-argument form. The ones that take ids first write
 * them to default shared preferences, then launch the splash screen as the root of a fresh task.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.util.Util;

public final class CommunityHelper {

    private CommunityHelper() {
        // not initializable
    }

    /**
     * Returns the base package when the community is null or nothing matches; in the no-match case
     * it also logs an error. A non-empty appIdAndroid preference takes priority over the app type.
     * Otherwise the branches are tried top to bottom, matching the app type ignoring case or
     * through the Util type checks.
     */
    public static String getAppPackageName(final Community community) {
        String appName = "nl.alvinor.socie";
        if (community != null) {
            if (community.getPreferences() != null && community.getPreferences().getAppIdAndroid() != null && community.getPreferences().getAppIdAndroid().length() > 0) {
                appName = community.getPreferences().getAppIdAndroid();
            } else if (community.getAppType() != null && community.getAppType().equalsIgnoreCase("SOCIE")) {
                appName = "nl.alvinor.socie";
            } else if (community.getAppType() != null && Util.isAppTypeAllUnited(community.getAppType())) {
                appName = "nl.alvinor.socie.tennis";
            } else if (community.getAppType() != null && community.getAppType().equalsIgnoreCase("CHURCH")) {
                appName = "nl.alvinor.socie.scipio";
            } else if (community.getAppType() != null && community.getAppType().equalsIgnoreCase("RKK")) {
                appName = "nl.alvinor.socie.mijnrkk";
            } else if (community.getAppType() != null && community.getAppType().equalsIgnoreCase("SCOUTING_NL")) {
                appName = "nl.alvinor.socie.scoutingnl";
            } else if (community.getAppType() != null && Util.isAppTypeCongressus(community.getAppType())) {
                appName = "nl.alvinor.socie.congressus";
            } else {
                Log.e("CommunityHelper", "NO APP FOR APP TYPE: " + community.getAppType());
            }
        }
        return appName;
    }

    public static void startCommunity(final Context context, final String communityId, final String membershipId) {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // A null community id leaves the stored community id unchanged, which the two-argument
        // overload relies on.
        if (communityId != null) {
            editor.putString("community_id", communityId);
        }
        // Always written, even when null, and Android treats putString with null like remove.
        editor.putString("membership_id", membershipId);
        // commit writes synchronously, so the values are stored before the splash screen starts
        // and reads them.
        editor.commit();

        startCommunity(context);
    }

    public static void startCommunity(final Context context, final String membershipId) {
        startCommunity(context, null, membershipId);
    }

    public static void startCommunity(final Context context) {
        if (context == null) {
            return;
        }
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
        // Together they discard the current task so the splash screen becomes its only activity.
        final Intent i = new Intent(context, ActSplashscreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
