package nl.alvinor.socie.module.account;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The account screen (MyAccountFragment) as an activity of its own.
 */
public class MyAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager has restored the screen already.
        if (savedInstanceState == null) {
            // android.R.id.content hosts the fragment directly, so this activity needs no layout
            // of its own.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new MyAccountFragment())
                    .commit();
        }
    }
}
