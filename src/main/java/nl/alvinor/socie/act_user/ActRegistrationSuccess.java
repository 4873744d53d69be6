/*
 * Confirmation screen shown after verification. It displays a check-mark icon and moves on 2
 * seconds after each resume. The boolean from
 * SocieAuthHandler.initSingleCommunityMembershipPreferences picks the destination: true opens the
 * splash screen, false opens the memberships list, each in a cleared task.
 */
package nl.alvinor.socie.act_user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;

public class ActRegistrationSuccess extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_success);

        TextView tvCheckMark = findViewById(R.id.checkMarkView);
        FontAwesomeHelper.getInstance(this).setIconFa(tvCheckMark, "FAS_f00c");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new one-shot Timer is made per resume and fires once after 2000 ms on a background
        // thread. The isFinishing check skips navigation when the activity is already closing.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           if (!isFinishing()) {

                               if(SocieAuthHandler.getInstance().initSingleCommunityMembershipPreferences(ActRegistrationSuccess.this)) {

                                   Intent intent = new Intent(ActRegistrationSuccess.this, ActSplashscreen.class);
                                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                   // Because the task is cleared, back cannot return to this
                                   // confirmation screen.
                                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                   startActivity(intent);

                               } else {

                                   Intent intent = new Intent(ActRegistrationSuccess.this, ActUserMemberships.class);
                                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                   startActivity(intent);
                               }
                           }
                       }
                   },
                2000
        );
    }
}
