package nl.alvinor.socie.helper;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.module.login.invite.InviteDialogFragment;

/**
 * Invite codes reach the app as an "invite_code" extra or as an invite link such as
 * https://invite.example/CODE.
 */
public final class InviteCodeHelper {

    private static final String INVITE_CODE_EXTRA_NAME = "invite_code";

    private InviteCodeHelper() {
        // not initializable
    }

    public interface OnInviteCodeListener {
        void onInviteCode(String inviteCode);
    }

    /**
     * Calls the listener when the intent (e.g. one passed to the activity's onNewIntent) carries
     * an invite code. The code is taken off the intent, so the same invite is not handled twice.
     */
    public static void onInviteCode(MainActivity activity, Intent intent, OnInviteCodeListener listener) {
        // The listener must be non-null whenever the intent carries a code.
        if (intent == null) {
            return;
        }

        // The extra is checked first; when both are present, only the extra is used and the link
        // data stays.
        String inviteCode = intent.getStringExtra(INVITE_CODE_EXTRA_NAME);
        if (inviteCode != null) {
            // Removing the extra keeps the same intent from showing the invite again when it is
            // handled a second time.
            intent.removeExtra(INVITE_CODE_EXTRA_NAME);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Uri data = intent.getData();
            inviteCode = data.getLastPathSegment();
            // Clearing the data keeps the same link from being handled twice.
            intent.setData(null);
        }

        // An empty extra, or a link with no path, calls nothing.
        if (!TextUtils.isEmpty(inviteCode)) {
            listener.onInviteCode(inviteCode);
        }
    }

    /**
     * Shows the invite so the user can accept or decline it.
     */
    public static void showInviteDialog(FragmentManager fragmentManager, String inviteCode, InviteResponse inviteResponse) {
        InviteDialogFragment.newInstance(inviteCode, inviteResponse).show(fragmentManager, "INVITE");
    }
}
