/*
 * Static helpers for the my-apps screens: the text for the create-your-own entry, whether the
 * invite-code entry shows, and the guest sign-in flow. The guest flow runs as a chain. The bottom
 * sheet option saves community_id and registers a membership, the registration listener saves
 * membership_id and refreshes the auth token, and the token listener stores the new auth and opens
 * the community. The saved membership_id is the value MyAppsFragment checks to skip its premium
 * community lookup.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.enums.AppType;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public final class MyAppsHelper {

    private MyAppsHelper() {
    }

    /**
     * Picks one string for SOCIE or Congressus app types and another for AllUnited, and returns
     * null for any other type, so callers must handle null. Zero works as the not-found marker
     * because Android never assigns resource id 0.
     */
    public static String getCreateYourOwnAppText(Context context) {
        AppType appType = Util.getAppType(context);
        @StringRes int textId = 0;

        if (appType == AppType.SOCIE || Util.isAppTypeCongressus(appType.name())) {
            textId = R.string.user_memberships_create_app;
        } else if (Util.isAppTypeAllUnited(context)) {
            textId = R.string.user_memberships_create_app_allunited;
        }

        if (textId != 0) {
            return context.getString(textId);
        }

        return null;
    }

    /**
     * Builds a bottom sheet with a single option, sign in as guest, which closes the sheet before
     * registration starts. A null context shows nothing.
     */
    public static void showGuestDialog(Context context, String communityId) {
        if (context == null) {
            return;
        }

        GenericBottomSheet bottomSheet = new GenericBottomSheet(context);
        bottomSheet.setTitle(R.string.search_community_guest_dialog_title);
        bottomSheet.setSubtitleText(R.string.search_community_guest_dialog_text);

        BottomSheetOption signInAsGuestOption = new BottomSheetOption();
        signInAsGuestOption.setIcon(context, R.string.fa_sign_in_alt);
        signInAsGuestOption.setLabel(context, R.string.user_memberships_sign_in_as_guest);
        signInAsGuestOption.setOnClickListener(view -> {
            bottomSheet.dismiss();
            registerMembership(context, communityId);
        });

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(signInAsGuestOption);

        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    private static void registerMembership(Context context, String communityId) {
        if (context == null) {
            return;
        }

        // Register community_id
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("community_id", communityId);
        edit.apply();

        VolleyFeedLoader loader = new VolleyFeedLoader(new OnMembershipRegisteredListener(context), context, communityId);
        loader.registerUserMemberships(communityId);
    }

    private static final class OnMembershipRegisteredListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        private final Context context;

        private OnMembershipRegisteredListener(Context context) {
            this.context = context;
        }

        /**
         * A returned id is saved as membership_id; the token is then refreshed, and
         * RefreshTokenListener starts the community. With no id the community starts at once,
         * without a refresh.
         */
        @Override
        public void onResponse(KeyId keyId) {
            if (keyId != null) {
                // Save to sharedPreferences
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("membership_id", keyId.get_id());
                edit.apply();

                // Refresh token
                VolleyFeedLoader loader = new VolleyFeedLoader(new RefreshTokenListener(context), context);
                loader.refreshToken();

                UtilAnalytics.logEvent(context, "COMMUNITY_GUEST_JOINED");
            } else {
                CommunityHelper.startCommunity(context);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            // A 403 shows a toast that names the signed-in user's email instead of the base class
            // handling; any other code goes to the base class.
            if (errorCode == 403) {
                ToastHelper.showSocieToast(context, context.getString(R.string.search_community_no_membership, SocieAuthHandler.getInstance().getUserEmail()));
            } else {
                super.onRequestFailed(errorCode, errorMessage);
            }
        }
    }

    private static final class RefreshTokenListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        private final Context context;

        private RefreshTokenListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(AuthResponse authResponse) {
            // Stores the refreshed auth before starting the community, so the community opens with
            // the new token.
            AuthHelper.setAuth(context, authResponse);
            CommunityHelper.startCommunity(context);
        }

    }

    /**
     * True only for three base package names, compared ignoring case; any other package hides the
     * entry.
     */
    public static boolean isEnterInviteCodeVisible(Context context) {
        String basePackageName = Util.getBasePackageName(context);
        return StringHelper.equalsIgnoreCase(basePackageName, "nl.alvinor.socie.scipio")
            || StringHelper.equalsIgnoreCase(basePackageName, "nl.alvinor.socie")
            || StringHelper.equalsIgnoreCase(basePackageName, "nl.alvinor.socie.mijnrkk");
    }

}
