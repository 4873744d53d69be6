/*
 * Waiting screen shown after registration. While it is in the foreground, it asks the server every
 * 2 seconds whether the account has been verified, by calling loginVerify from a Timer. The same
 * Timer also re-shows the resend button after a 10-second cooldown, so the Timer must exist before
 * initResetBtn runs, and cancelling it stops both tasks. A confirmed login opens
 * ActRegistrationSuccess. A failed login, or the back key, returns to ActStart. Each of these
 * starts a cleared task. Resend submits the registration again from the stored credentials and
 * reports the result with a toast.
 */
package nl.alvinor.socie.act_user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.RegisterInput;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActRegistrationPending extends AppCompatActivity {

    /**
     * Set to null whenever polling stops, so the null checks elsewhere can tell whether a live
     * timer exists.
     */
    private Timer timer;
    private TextView btnResend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_pending);

        btnResend = findViewById(R.id.btnResend);

        UtilAnalytics.logScreen(this, "Pending Verification", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SecurePreferences prefs = new SecurePreferences(this);
        String email = prefs.getString("AUTH_USERNAME");

        TextView tvSub = findViewById(R.id.tvSub);
        tvSub.setText(getString(R.string.registration_validation_pending_subtitle, email));

        // A new Timer is made on every resume because a cancelled Timer cannot schedule again. The
        // first check runs at once (delay 0) and then every 2000 ms, on the timer's own thread. It
        // has to exist before initResetBtn runs below, which schedules on it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(ActRegistrationPending.this, ActRegistrationPending.this);
                feedLoader.loginVerify();
            }
        }, 0, 2000);


        // enable email resend button after cooldown period
        initResetBtn();
        
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling also drops a pending resend re-show task, so the button stays hidden until
        // onResume starts the cooldown again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void onLoginSocieSuccess() {

        // Polling stops before leaving, so no further verify requests fire after the account is
        // confirmed.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        Intent intent = new Intent(this, ActRegistrationSuccess.class);
        // CLEAR_TASK combined with NEW_TASK empties the back stack, so back cannot return to this
        // waiting screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onLoginSocieFailed(ErrorMessage errorMessage) {

        if(errorMessage != null && errorMessage.getErrorMessage() != null) {
            Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.login_reset_error, Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(this, ActStart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Hides the resend button and shows it again 10,000 ms (1000 * 10) later on the shared timer.
     * The view change goes through runOnUiThread because TimerTask runs off the UI thread. If
     * timer is null, nothing is scheduled and the button stays hidden.
     */
    private void initResetBtn(){
        // disable email resend button
        btnResend.setVisibility(View.INVISIBLE);
        // enable button again after 10 seconds so user can resend email
        if(timer != null) {
            timer.schedule( new TimerTask(){
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            btnResend.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 1000 * 10 );
        }
    }

    public void btnResend(View v) {
        // init new timer for resend button
        initResetBtn();
        // start email resend request
        SecurePreferences prefs = new SecurePreferences(this);
        String email = prefs.getString("AUTH_USERNAME");
        String password = prefs.getString("AUTH_PASSWORD");
        // The stored email, the stored password and the app type are sent as a new registration
        // request.
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this, null);
        RegisterInput registerInput = new RegisterInput();
        registerInput.email = email;
        registerInput.password = password.toCharArray();
        registerInput.appType = Util.getAppType(this);
        feedLoader.registerUser(registerInput);

    }

    public void onRegisterUserSuccess() {
        // show email has been resent
        Toast.makeText(this, R.string.registration_email_sent_again, Toast.LENGTH_LONG).show();
    }

    public void onRegisterUserFailed(ErrorMessage errorMessage) {
        if(errorMessage != null && errorMessage.getErrorMessage() != null) {
            Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.common_request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not call super. Instead it opens ActStart in a cleared task, which replaces this screen
     * and everything below it.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, ActStart.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
