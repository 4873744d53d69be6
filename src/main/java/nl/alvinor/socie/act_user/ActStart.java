/*
 * Start screen with login and registration entries. Each entry opens its activity on top of this
 * one, and the content fades in.
 */
package nl.alvinor.socie.act_user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        TextView btnLogin = findViewById(R.id.tvLogin);
        // Layouts without a tvLogin view skip the underline.
        if(btnLogin != null) {
            btnLogin.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        }



        // Starts fully transparent so the animation in onResume fades it from 0 to 1 over 300 ms
        // after a 300 ms delay. Later resumes animate to the alpha it already has, so nothing
        // visibly changes.
        findViewById(R.id.llContainer).setAlpha(0);

        TextView tvWelcome = findViewById(R.id.tvWelcome);
        tvWelcome.setText(getString(R.string.start_welcome, getString(R.string.app_name)));

        UtilAnalytics.logScreen(this, "Start", null, null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        findViewById(R.id.llContainer).animate().alpha(1).setDuration(300).setStartDelay(300).start();
    }

    public void btnLogin(View v) {
        startActivity(new Intent(this, ActLogin.class));
    }

    public void btnRegister(View v) {
        startActivity(new Intent(this, ActRegistration.class));
    }
}
