/*
 * Shows the community name and the signed-in email address, then logs in again with that address
 * and the typed password. A successful login replaces the stored auth, sets the authenticated flag
 * in DataController and closes with RESULT_OK. A failed one enables the form again so the password
 * can be retried. The caller learns the outcome only through the activity result.
 */
package nl.alvinor.socie.module.login.verification;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Asks for the account password again before the modules of a community with authLevel MEMBERSHIP
 * open. The right password marks the user as authenticated for this run of the app and returns
 * RESULT_OK; leaving the screen returns RESULT_CANCELED.
 */
public class VerificationRequiredActivity extends AppCompatActivity {

    private EditText passwordEditText;
    private Button verifyButton;
    private View progressBar;

    public VerificationRequiredActivity() {
        super(R.layout.verification_required_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.init(this, getString(R.string.verification_required_title), true);

        Community community = DataController.getInstance().getCommunity();
        // Without a loaded community, the app name is used in the description.
        String communityName = community != null ? community.getName() : getString(R.string.app_name);

        TextView descriptionTextView = findViewById(R.id.description_text_view);
        descriptionTextView.setText(getString(R.string.verification_required_description, communityName));

        TextView emailAddressTextView = findViewById(R.id.email_address_text_view);
        emailAddressTextView.setText(SocieAuthHandler.getInstance().getUserEmail());

        passwordEditText = findViewById(R.id.password_edit_text);
        progressBar = findViewById(R.id.progress_bar);

        verifyButton = findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(button -> verify());

        UtilAnalytics.logScreen(this, "VERIFICATION_REQUIRED");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void verify() {
        String password = passwordEditText.getText().toString();
        // An empty password does nothing and shows no message. Any non-empty text, spaces
        // included, is sent, because it is not trimmed.
        if (TextUtils.isEmpty(password)) {
            return;
        }

        // The address comes from the auth handler, not from input, so it is always the current
        // account that gets verified.
        LoginInput loginInput = new LoginInput(SocieAuthHandler.getInstance().getUserEmail(), password.toCharArray(), Util.getAppType(this));
        new VolleyFeedLoader(new OnVerifiedListener(), this).login(loginInput);

        toggleLoading(true);
        Util.hideKeyboard(this);
    }

    /**
     * The field and the button are both locked during the request, so the password cannot change
     * and a second login cannot start.
     */
    private void toggleLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        verifyButton.setEnabled(!loading);
        passwordEditText.setEnabled(!loading);
    }

    private final class OnVerifiedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(AuthResponse authResponse) {
            AuthHelper.setAuth(VerificationRequiredActivity.this, authResponse);
            // The auth is stored first, then the flag, then the result, so both are updated by the
            // time the caller receives RESULT_OK.
            DataController.getInstance().setUserAuthenticated(true);

            setResult(Activity.RESULT_OK);
            // Leaving through the home button or system back finishes without setResult, so the
            // caller gets RESULT_CANCELED.
            finish();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // After a failure, the typed password stays in the field for another try.
            toggleLoading(false);
        }
    }
}
