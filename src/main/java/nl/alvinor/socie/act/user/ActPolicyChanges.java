package nl.alvinor.socie.act.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;

/**
 * Shown when the server answers a login with 426: a policy changed and has to be accepted before
 * the user can go on. The answer's errorMessage (the extra "errorMessage") names that policy;
 * accepting returns it as the extra "type", which the caller sends back as acceptPolicy. Declining
 * or going back returns RESULT_CANCELED.
 */
public class ActPolicyChanges extends AppCompatActivity {

    /**
     * Stays null when the errorMessage extra is missing; accepting then returns a null "type".
     */
    private String policyType;

    public ActPolicyChanges() {
        super(R.layout.policy_changes_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra has to be an ErrorMessage; anything else fails this cast.
        ErrorMessage errorMessage = (ErrorMessage) getIntent().getSerializableExtra("errorMessage");
        if (errorMessage != null) {
            policyType = errorMessage.getErrorMessage();
        }

        findViewById(R.id.terms_button).setOnClickListener(button -> ActionHelper.openUrlExternal(this, ActionHelper.getTermsUrl(this)));
        findViewById(R.id.privacy_button).setOnClickListener(button -> Util.openPrivacy(this));

        findViewById(R.id.accept_button).setOnClickListener(button -> {
            Intent data = new Intent();
            data.putExtra("type", policyType);
            // The caller reads "type" only with RESULT_OK.
            setResult(Activity.RESULT_OK, data);
            finish();
        });

        findViewById(R.id.decline_button).setOnClickListener(button -> {
            // Back without a choice also returns RESULT_CANCELED, the default result of an
            // activity.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }
}
