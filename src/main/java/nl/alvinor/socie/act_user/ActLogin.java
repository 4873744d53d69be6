package nl.alvinor.socie.act_user;

import android.os.Bundle;

import nl.alvinor.socie.module.login.StartActivity;

/**
 * The log-in screen of the older start flow: the start screen with its log-in sheet open.
 */
public class ActLogin extends StartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // True only on first creation; after a recreation the sheet is restored rather than opened
        // again.
        getIntent().putExtra(SHOW_LOG_IN_EXTRA_NAME, savedInstanceState == null);
        super.onCreate(savedInstanceState);
    }
}
