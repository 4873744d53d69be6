/*
 * Process-wide holder of the current access token and the identity read from its JWT payload: user
 * id, email, and a roles object keyed by community id, then membership id, holding an array of
 * role names. setSocieToken stores the token, decodes its payload and restarts the expiry clock.
 * The validity and refresh checks compare the current time with that timestamp plus expires_in
 * seconds. Role and membership queries walk the roles object, often for the membership
 * DataController reports as current. A refresh sets a flag that setSocieToken or a failed refresh
 * request clears, so shouldRefreshToken starts no second refresh while one is pending.
 */
package nl.alvinor.socie.helper.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.SocieToken;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

public class SocieAuthHandler {

    public static final String SOCIE_DEMO_COMMUNITY_ID = "53076500e4b0e94cc2c20b6a";

    public static final String SCIPIO_DEMO_COMMUNITY_ID = "5c2dd5315c4ba20d3e320482";

    public static final String CLUBAPP_DEMO_COMMUNITY_ID = "5c2dd38e5c4ba20d3e31fcca";

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SocieAuthHandler instance;

    /**
     * Set by refreshToken until a new token is stored or the refresh request fails; while set,
     * shouldRefreshToken starts nothing.
     */
    private boolean tokenIsRefreshing = false;

    private String socieToken;

    /**
     * Token lifetime in seconds, taken from expires_in; timeStamp holds the millisecond time it
     * was stored, and together they give the expiry.
     */
    private int expireTime;

    private long timeStamp;

    private String user_id;

    private String userEmail;

    /**
     * Roles claim shaped as community id, then membership id, then an array of role names; null
     * until a token's payload decodes.
     */
    private JsonObject userRoles;

    public static SocieAuthHandler getInstance() {
        if (instance == null) {
            instance = new SocieAuthHandler();
        }

        return instance;
    }

    public String getSocieToken() {
        return socieToken;
    }

    /**
     * Always returns false; its only effect is to start a refresh once more than half the lifetime
     * has passed, while the token is still valid and no refresh is pending. Example: expires_in
     * 3600 stored at time T ms triggers a refresh on calls after T + 1,800,000 and before T +
     * 3,600,000.
     */
    public boolean shouldRefreshToken(Context context){

        if (!isTokenValid()){
            return false;
        }
        if (tokenIsRefreshing){
            return false;
        }

       if (System.currentTimeMillis() > (timeStamp + (expireTime * 1000) / 2)){
            refreshToken(context);
        }
        return false;
    }

    public void refreshToken(Context context){
        // Cleared by setSocieToken, or by RefreshTokenListener when the refresh request fails.
        tokenIsRefreshing = true;
        // The listener keeps the context so it can pass it to AuthHelper.setAuth when the new
        // token arrives.
        VolleyFeedLoader jwtModelLoader = new VolleyFeedLoader(new RefreshTokenListener(context), context);
        jwtModelLoader.refreshToken();
    }


    /**
     * A payload that fails to decode is only logged; the token and expiry are still stored and the
     * refreshing flag is still cleared.
     */
    public void setSocieToken(SocieToken token) {
        socieToken = token.getAccess_token();
        expireTime = token.getExpires_in();
        decoded(socieToken);
        timeStamp = System.currentTimeMillis();
        tokenIsRefreshing = false;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isTokenValid() {

        // Before any token is set, timeStamp and expireTime are both 0, so this returns false.
        if (System.currentTimeMillis() > (timeStamp + (expireTime * 1000))) {
            Log.i("SocieAuthHandler", "Socie token expired");
            return false;
        }

        return true;
    }

    /**
     * Uses the membership that DataController marks as the current user's. A null role returns
     * false here, which keeps getMembershipIds from treating null as matching every role.
     */
    public boolean hasRole(String role) {
        if (DataController.getInstance().getMeMembership() == null) {
            return false;
        }

        String communityId = DataController.getInstance().getMeMembership().getCommunity_id();
        String membershipId = DataController.getInstance().getMeMembership().get_id();
        if (communityId == null || membershipId == null || role == null) {
            return false;
        }

        return hasRole(communityId, membershipId, role);
    }

    /**
     * Matches the role case-insensitively through getMembershipIds; with a null role, any
     * membership that has at least one role entry matches.
     */
    public boolean hasRole(String communityId, String membershipId, String role) {
        List<String> membershipIds = getMembershipIds(communityId, role);
        return membershipIds.contains(membershipId);
    }

    /**
     * Community keys are compared ignoring case here, while getMembershipIds looks them up
     * exactly. Every membership under a matching community is returned, whatever its roles.
     */
    public ArrayList<String> getCommunityMembershipIds(String communityId) {
        ArrayList<String> membershipIds = new ArrayList<>();

        if (userRoles != null) {
            for (Map.Entry<String, JsonElement> entry : userRoles.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(communityId)) {
                    for (Map.Entry<String, JsonElement> entry2 : userRoles.getAsJsonObject(entry.getKey()).entrySet()) {
                        membershipIds.add(entry2.getKey());
                    }
                }
            }
        }

        return membershipIds;
    }

    /**
     * Only when the roles claim lists exactly one community with exactly one membership are both
     * ids saved synchronously with commit and true returned; otherwise nothing is stored.
     */
    public boolean initSingleCommunityMembershipPreferences(Context context) {
        if (userRoles != null && userRoles.entrySet().size() == 1) {
            for (Map.Entry<String, JsonElement> entry : userRoles.entrySet()) {
                if (userRoles.getAsJsonObject(entry.getKey()).entrySet().size() == 1) {
                    for (Map.Entry<String, JsonElement> entry2 : userRoles.getAsJsonObject(entry.getKey()).entrySet()) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("community_id", entry.getKey());
                        editor.putString("membership_id", entry2.getKey());
                        editor.commit();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Parses the middle, payload segment of the JWT. A missing user_id, email or roles claim
     * throws; the exception is logged and, outside debug mode, reported to Crashlytics.
     * Crashlytics receives the user id only when it is non-empty.
     */
    private void decoded(String JWTEncoded) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            String[] split = JWTEncoded.split("\\.");
            JsonObject object = new JsonParser().parse(getJson(split[1])).getAsJsonObject();
            user_id = object.get("user_id").getAsString();
            userEmail = object.get("email").getAsString();
            userRoles = object.get("roles").getAsJsonObject();

            if (user_id != null && !user_id.equalsIgnoreCase("")) {
                crashlytics.setUserId(user_id);
            }
        } catch (Exception e) {
            Log.e("SocieAuthHandler", e.getMessage());
            if (!UtilServer.inDebugMode()) {
                crashlytics.log("Failed to decode JWT token. Message: " + e.getMessage());
                crashlytics.recordException(e);
            }
        }
    }

    private String getJson(String strEncoded) {
        // JWT segments use the base64url alphabet, which the URL_SAFE flag decodes; the resulting
        // bytes are read as UTF-8.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        String JsonBody = new String(decodedBytes, Charset.forName("UTF-8"));
        return JsonBody;
    }

    /**
     * This check and the admin check below use the community DataController currently holds, not
     * the membership's own community id that hasRole(String) uses.
     */
    public static boolean isMeMembershipGuest() {
        Community community = DataController.getInstance().getCommunity();
        Membership membership = DataController.getInstance().getMeMembership();
        return community != null
                && membership != null
                && getInstance().hasRole(community.get_id(), membership.get_id(), "guest");
    }

    public static boolean isMeMembershipAdmin() {
        Community community = DataController.getInstance().getCommunity();
        Membership membership = DataController.getInstance().getMeMembership();
        return community != null
                && membership != null
                && getInstance().hasRole(community.get_id(), membership.get_id(), "admin");
    }

    /**
     * Number of communities in the roles claim; 0 before any token decodes.
     */
    public int getCommunityCount() {
        if (userRoles != null) {
            return userRoles.entrySet().size();
        }

        return 0;
    }

    /**
     * Logs out the way the account screen does (AuthHelper.logOff): the stored community,
     * membership and credentials are removed and the app restarts at the start screen.
     */
    public void logoutAndRemovePreferences(Activity activity) {
        AuthHelper.logOff(activity);
    }

    /**
     * Compares the decoded email with the fixed demo address, ignoring case; false when no email
     * was decoded.
     */
    public boolean isAndroidDemoAccount() {
        return "android@demo.example".equalsIgnoreCase(userEmail);
    }

    /**
     * True when the roles claim has any membership under this community, matched ignoring case.
     */
    public boolean hasCommunityId(String communityId) {
        return !getCommunityMembershipIds(communityId).isEmpty();
    }

    /**
     * Same expiry point as isTokenValid, computed with Joda-Time: true once timeStamp plus
     * expireTime seconds is in the past.
     */
    public boolean isTokenExpired() {
        final DateTime expiryDateTime = new DateTime(timeStamp).plusSeconds(expireTime);
        return expiryDateTime.isBeforeNow();
    }

    /**
     * Collects memberships whose role array holds the role, ignoring case. The community key must
     * match exactly. An id is added once per matching array entry, and a null role matches every
     * entry. Each step is written to the Crashlytics log as crash context.
     */
    public List<String> getMembershipIds(String communityId, String role) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Community Id: " + communityId);
        crashlytics.log("Role: " + role);
        final List<String> membershipIds;

        membershipIds = new ArrayList<>();

        if (this.userRoles != null && communityId != null && userRoles.get(communityId) != null) {
            final JsonObject communityObject;

            communityObject = this.userRoles.get(communityId).getAsJsonObject();
            crashlytics.log(String.valueOf(communityObject));

            if (communityObject != null) {
                for (String membershipId : communityObject.keySet()) {
                    final JsonArray membershipArray;

                    membershipArray = communityObject.get(membershipId).getAsJsonArray();

                    crashlytics.log(String.valueOf(membershipArray));

                    for (JsonElement membershipEntry : membershipArray) {
                        if (StringHelper.equalsIgnoreCase(membershipEntry.getAsString(), role) || role == null) {
                            membershipIds.add(membershipId);
                        }
                        crashlytics.log(String.valueOf(membershipEntry));
                    }
                }
            }
        }

        return membershipIds;
    }

    /**
     * Handles the refresh request's result: a success passes the response to AuthHelper.setAuth,
     * and a failure clears the shared instance's refreshing flag so a later check can start a new
     * refresh.
     */
    private static final class RefreshTokenListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {
        private final Context context;

        private RefreshTokenListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(@NonNull AuthResponse authResponse) {
            //Set the token
            AuthHelper.setAuth(context, authResponse);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            getInstance().tokenIsRefreshing = false;
            super.onRequestFailed(statusCode, errorMessage);
        }
    }

    @Override
    public String toString() {
        return "SocieAuthHandler{" +
                "tokenIsRefreshing=" + tokenIsRefreshing +
                ", socieToken='" + socieToken + '\'' +
                ", expireTime=" + expireTime +
                ", timeStamp=" + timeStamp +
                ", user_id='" + user_id + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", userRoles=" + userRoles +
                '}';
    }
}
