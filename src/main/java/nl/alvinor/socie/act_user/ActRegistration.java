package nl.alvinor.socie.act_user;

import android.os.Bundle;

import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.create_account.CreateAccountFragment;

/**
 * The sign-up screen of the older start flow: the start screen with its create account sheet
 * open.
 */
public class ActRegistration extends StartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the sheet is restored by the fragment manager.
        if (savedInstanceState == null) {
            // invite_code is null when the extra is absent. The tag names the sheet in the
            // fragment manager.
            CreateAccountFragment.newInstance(getIntent().getStringExtra("invite_code")).show(getSupportFragmentManager(), "CREATE_ACCOUNT");
        }
    }
}
