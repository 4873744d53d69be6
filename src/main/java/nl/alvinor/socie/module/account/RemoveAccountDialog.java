/*
 * A full-width dialog with a transparent window background that asks for the user's password
 * before deleting the account. The remove button checks the trimmed password against a local
 * pattern and only then sends a delete request through VolleyFeedLoader. On success the listener
 * logs an analytics event, logs the user off and deletes the saved Google Play services credential
 * for the signed-in email. The forgot-password button sends a recovery email and confirms it in an
 * alert. Failures become toasts, or go to the base listener when the server supplied an error
 * message.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;

import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.util.UtilAnalytics;

@SuppressWarnings("FieldCanBeLocal")
public class RemoveAccountDialog extends AppCompatDialog {

    /**
     * Assigned in onCreate and read by OnRemoveClickListener at click time.
     */
    private EditText passwordEditText;

    public RemoveAccountDialog(Context context) {
        // Uses the device default dialog theme rather than an app style.
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_account_dialog);

        // Stretches the window to the screen width; with a transparent window background only the
        // layout's own drawing is visible.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The recovery email goes to the current user's address, lower-cased first; a successful
        // send shows the alert built in RecoverEmailSendListener.
        findViewById(R.id.forgot_password_button).setOnClickListener(v -> new VolleyFeedLoader(new RecoverEmailSendListener(), getContext()).sendRecoverEmail(SocieAuthHandler.getInstance().getUserEmail().toLowerCase()));
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        findViewById(R.id.cancel_button).setOnClickListener(new OnCancelClickListener());
        findViewById(R.id.remove_button).setOnClickListener(new OnRemoveClickListener());
    }

    private class OnCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private class OnRemoveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Trimmed so leading or trailing spaces are ignored both in the check and in the
            // password that is sent.
            String password = passwordEditText.getText().toString().trim();
            // 8-20 characters with at least one digit, one lowercase and one uppercase letter
            Pattern passwordPattern = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");
            // matches() needs the whole string to fit, so "Secret123" (9 chars, a digit, a
            // lowercase and an uppercase letter) passes, while "secret123" has no uppercase letter
            // and only gets the toast, with no request sent.
            if (passwordPattern.matcher(password).matches()) {

                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnAccountRemovedListener(), getContext());
                // The server gets the trimmed password; the result arrives in
                // OnAccountRemovedListener.
                volleyFeedLoader.deleteUser(password);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.registration_invalid_password, R.string.fa_exclamation_triangle);
            }

        }
    }

    private final class OnAccountRemovedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnAccountRemovedListener() {
            super(getContext());
        }

        @Override
        public void onResponse(Void response) {
            // Runs only after the server confirms deletion: the analytics event first, then
            // log-off, then credential removal.
            UtilAnalytics.logEvent(getContext(), "USER_ACCOUNT_REMOVED");
            AuthHelper.logOff(getContext());
            removeSmartLockCredentials();
        }

        private void removeSmartLockCredentials() {
            // The credential to delete is built with the current email as its only identifier.
            Credential.Builder builder = new Credential.Builder(SocieAuthHandler.getInstance().getUserEmail());
            Credential credential = builder.build();
            Credentials.getClient(getContext()).delete(credential).addOnCompleteListener(task -> {
                        // A toast appears only when the delete succeeds; a failed delete shows
                        // nothing.
                        if (task.isSuccessful()) {
                            ToastHelper.showSocieToast(getContext(), R.string.common_removed);
                        }
                    }
            );
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A server-supplied message is handled by the base listener; without one a generic
            // failure toast is shown.
            if (errorMessage != null) {
                super.onRequestFailed(statusCode, errorMessage);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.common_status_failed, R.string.fa_exclamation_triangle);
            }
        }
    }


    private class RecoverEmailSendListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(AuthResponse response) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
            builder.setTitle(R.string.common_note);
            // The success message is formatted with the current user's email.
            builder.setMessage(getContext().getString(R.string.login_reset_success, SocieAuthHandler.getInstance().getUserEmail()));
            // A null listener means OK only closes the alert.
            builder.setPositiveButton(R.string.common_ok, null);
            builder.show();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // A null or empty server message falls back to the generic reset-error toast.
            if (errorMessage == null || TextUtils.isEmpty(errorMessage.getErrorMessage())) {
                ToastHelper.showSocieToast(getContext(), R.string.login_reset_error);
            } else {
                super.onRequestFailed(statusCode, errorMessage);
            }
        }
    }
}
