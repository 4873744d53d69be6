/*
 * Offers a confirm-then-delete flow for the user's membership of a community.
 * showRemoveMembershipDialog checks the membership and builds a bottom sheet with one red remove
 * option. Clicking that option closes the sheet and calls removeMembership, which sends the delete
 * request, runs the caller's callback on the server's response and drops the locally stored
 * membership id when it matches.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.base.BottomSheetOption;

public final class MembershipsViewHelper {

    private MembershipsViewHelper() {
        // not initializable
    }

    /**
     * Asks to confirm, then removes the user's membership of a community; onRemoved runs once
     * the server confirmed. Memberships with the "user" role (and unknown ones) cannot be removed
     * here; a toast says so.
     */
    public static void showRemoveMembershipDialog(Context context, String communityId, String membershipId, Runnable onRemoved) {
        // A null id is turned away here first, because removeMembership calls equalsIgnoreCase on
        // it; the role is checked for this community and membership pair.
        if (membershipId == null || SocieAuthHandler.getInstance().hasRole(communityId, membershipId, "user")) {
            ToastHelper.showSocieToast(context, R.string.user_memberships_remove_membership_unable);
            return;
        }

        // Resolved once and shared by icon and label so both show in the same red.
        int destructiveColor = ContextCompat.getColor(context, R.color.txtRed);

        GenericBottomSheet bottomSheet = new GenericBottomSheet(context);

        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(context, R.string.fa_user_times);
        removeOption.setIconTextColor(destructiveColor);
        removeOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
        removeOption.setLabel(context, R.string.common_remove);
        removeOption.setLabelTextColor(destructiveColor);
        // The sheet closes before the request starts, so it is gone even if the delete later
        // fails.
        removeOption.setOnClickListener(view -> {
            bottomSheet.dismiss();
            removeMembership(context, membershipId, onRemoved);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeOption);

        bottomSheet.setTitle(R.string.user_memberships_remove_membership_dialog_title);
        bottomSheet.setSubtitleText(R.string.user_memberships_remove_membership_dialog_text);
        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    private static void removeMembership(Context context, String membershipId, Runnable onRemoved) {
        // Only onResponse is overridden, so onRemoved does not run when the request fails; failure
        // handling is whatever SocieVolleyFeedListener does.
        new VolleyFeedLoader(new VolleyFeedLoader.SocieVolleyFeedListener<Void>(context) {
            @Override
            public void onResponse(Void response) {
                if (onRemoved != null) {
                    onRemoved.run();
                }
            }
        }, context).deleteUserMembership(membershipId);

        // The stored membership is forgotten when it is the one removed, so the app does not
        // reopen it.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This runs right after the request is queued, not in onResponse, so the stored id is
        // cleared whatever the server answers; a missing key gives null and never matches.
        if (membershipId.equalsIgnoreCase(preferences.getString("membership_id", null))) {
            preferences.edit().remove("membership_id").apply();
        }
    }
}
