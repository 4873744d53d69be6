package nl.alvinor.socie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;

/**
 * Gives true once the user may see personal settings. A community with authLevel MEMBERSHIP asks
 * for verification first, once per run of the app; any other community answers true at once.
 */
public class AuthenticationActivityResultContract extends ActivityResultContract<Void, Boolean> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return new Intent(context, VerificationRequiredActivity.class);
    }

    @Nullable
    @Override
    public SynchronousResult<Boolean> getSynchronousResult(@NonNull Context context, Void input) {
        Community community = DataController.getInstance().getCommunity();
        // No community, another auth level or an already verified user: true at once, without the
        // verification screen.
        if (community == null || !"MEMBERSHIP".equals(community.getAuthLevel()) || DataController.getInstance().isUserAuthenticated()) {
            return new SynchronousResult<>(true);
        }
        // Null makes the launcher start the verification screen.
        return null;
    }

    @NonNull
    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Anything but RESULT_OK, going back included, gives false.
        return resultCode == Activity.RESULT_OK;
    }
}
