/*
 * Lets the user request a password-recovery email for an address that was typed in or passed over
 * from the login screen. Each edit decides again whether the send button is ready. Each edit after
 * the prefill also writes the trimmed, lowercased address into the previous back-stack entry's
 * saved state, which the login screen observes to keep its username field in step. Sending
 * disables the button until the request ends. On success the fragment navigates up and shows a
 * snackbar; on failure the button is enabled again.
 */
package nl.alvinor.socie.module.login.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class ResetPasswordFragment extends Fragment {

    private Button sendEmailButton;
    private EditText emailAddressEditText;

    private NavController navController;

    public ResetPasswordFragment() {
        super(R.layout.reset_password_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent is the nav host when this fragment is shown in the graph. Otherwise
        // navController stays null, and navigating up and handing back the address are skipped.
        if (getParentFragment() instanceof NavHost) {
            navController = ((NavHost) getParentFragment()).getNavController();
        }

        sendEmailButton = view.findViewById(R.id.send_email_button);
        // Here "activated" means no address has been entered. It starts true, and
        // SendEmailButtonEnabledTextWatcher keeps it equal to whether the field is empty.
        sendEmailButton.setActivated(true);
        sendEmailButton.setOnClickListener(button -> {
            // A tap while the field is empty only shows a hint toast and leaves the button
            // enabled.
            if (sendEmailButton.isActivated()) {
                ToastHelper.showSocieToast(getContext(), R.string.login_password_set_again_description);
            } else {
                final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnSendEmailListener(), getContext());
                volleyFeedLoader.sendRecoverEmail(getEmailAddress());
                // Disabled to block repeat requests. OnSendEmailListener enables it again only on
                // failure, because success leaves this screen.
                sendEmailButton.setEnabled(false);
                Util.hideKeyboard(button);
            }
        });

        emailAddressEditText = view.findViewById(R.id.email_address_edit_text);
        // Added before the prefill, so a passed-in address already clears the activated state.
        emailAddressEditText.addTextChangedListener(new SendEmailButtonEnabledTextWatcher());
        if (getArguments() != null) {
            emailAddressEditText.setText(getArguments().getString("email_address"));
        }
        // Added after the prefill, so setting the passed-in address does not write it back. Only
        // later edits reach the previous entry under WelcomeBackFragment.USERNAME_KEY.
        emailAddressEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (navController != null) {
                    final NavBackStackEntry navBackStackEntry = navController.getPreviousBackStackEntry();
                    if (navBackStackEntry != null) {
                        navBackStackEntry.getSavedStateHandle().set(WelcomeBackFragment.USERNAME_KEY, getEmailAddress());
                    }
                }
            }
        });

        TextViewHelper.showKeyboard(emailAddressEditText);

        UtilAnalytics.logScreen(getContext(), "RECOVER_PASSWORD");
    }

    private String getEmailAddress() {
        return emailAddressEditText.getText().toString().trim().toLowerCase();
    }

    private class SendEmailButtonEnabledTextWatcher extends TextWatcherAdapter {
        @Override
        public void afterTextChanged(Editable s) {
            sendEmailButton.setActivated(TextUtils.isEmpty(emailAddressEditText.getText()));
        }
    }

    private final class OnSendEmailListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            if (navController != null) {
                navController.navigateUp();
            }

            // The response can arrive after the fragment has been detached, so the snackbar is
            // skipped when there is no context.
            if (getContext() != null) {
                SnackbarHelper.showSocieSuccessSnackbar(getContext(), getString(R.string.login_reset_success, getEmailAddress()));
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            sendEmailButton.setEnabled(true);
        }
    }
}
