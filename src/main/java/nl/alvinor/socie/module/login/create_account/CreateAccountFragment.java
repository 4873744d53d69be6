/*
 * Collects the email address, the password and, where needed, terms acceptance, checks them
 * locally and posts a registration. A verified response logs in directly with the invite code from
 * the arguments. Otherwise the auth is stored, the form is hidden and the check-your-email view is
 * shown. That view is wired in onViewCreated with the account created view and the same invite
 * code. While it is visible, every resume asks it to check again. The progress bar and the create
 * button are toggled around the request, so one press cannot start a second registration.
 */
package nl.alvinor.socie.module.login.create_account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.regex.Pattern;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.RegisterInput;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

/**
 * Full-screen sheet for signing up with an email address and a password. A confirmed account logs
 * in at once; otherwise the sheet waits on the check-your-email view until the address is
 * confirmed.
 */
public class CreateAccountFragment extends AbstractBottomSheetFullScreen {

    /**
     * The lookaheads require a digit, a lowercase letter and an uppercase letter anywhere, and
     * matches() requires the whole password to be 8 to 20 characters. "Secret12" passes,
     * "secret12" fails for the missing uppercase letter, and "Secret1" fails at length 7.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})");

    private String inviteCode;

    private View formView;
    private EditText emailAddressEditText;
    private EditText passwordEditText;
    private CheckBox termsCheckBox;
    private Button createAccountButton;
    private View progressBar;
    private CheckYourEmailView checkYourEmailView;

    /**
     * The invite code travels in the arguments, so it is still there when the fragment is
     * recreated; a null code is stored and read back as null.
     */
    public static CreateAccountFragment newInstance(String inviteCode) {
        final Bundle arguments = new Bundle();
        arguments.putString("invite_code", inviteCode);

        final CreateAccountFragment fragment = new CreateAccountFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.create_account_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments inviteCode stays null, and the later login passes on no invite.
        if (getArguments() != null) {
            inviteCode = getArguments().getString("invite_code");
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.start_create_account);
        // With the left button off and the right one hidden, closing goes through the close button
        // instead.
        toolbar.setLeftEnabled(false);
        toolbar.setRightVisibility(false);

        // dismissAllowingStateLoss can close the sheet even after its state has been saved, where
        // a plain dismiss would throw.
        view.findViewById(R.id.close_button).setOnClickListener(button -> dismissAllowingStateLoss());

        formView = view.findViewById(R.id.form_view_group);
        emailAddressEditText = view.findViewById(R.id.email_address_edit_text);
        passwordEditText = view.findViewById(R.id.password_edit_text);
        progressBar = view.findViewById(R.id.progress_bar);

        // Apps whose terms need no acceptance only link to them.
        termsCheckBox = view.findViewById(R.id.terms_check_box);
        termsCheckBox.setVisibility(Util.hasNotToAcceptToTerms(view.getContext()) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.terms_button).setOnClickListener(button -> openTerms(button.getContext()));

        createAccountButton = view.findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(button -> createAccount());

        checkYourEmailView = view.findViewById(R.id.check_your_email_view);
        checkYourEmailView.setAccountCreatedView(view.findViewById(R.id.account_created_view));
        checkYourEmailView.setInviteCode(inviteCode);

        Util.loadInstallReferrerEmailAddress(emailAddressEditText);

        UtilAnalytics.logScreen(getContext(), "CREATE_ACCOUNT");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The address may have been confirmed in the mail app meanwhile.
        if (checkYourEmailView.getVisibility() == View.VISIBLE) {
            checkYourEmailView.checkIfValidatedNow();
        }
    }

    /**
     * Same choice as on the account screen: the in-app PDF only where the app type has PDF terms
     * that must be accepted, the terms URL otherwise.
     */
    private static void openTerms(Context context) {
        // Example: an app type with PDF terms that must be accepted opens TermsPdfActivity. With
        // no PDF, or with terms that need no acceptance, the URL opens externally.
        if (!Util.hasPdfTermsForAppType(context) || Util.hasNotToAcceptToTerms(context)) {
            ActionHelper.openUrlExternal(context, ActionHelper.getTermsUrl(context));
        } else {
            context.startActivity(TermsPdfActivity.getInstance(context));
        }
    }

    private void createAccount() {
        Context context = getContext();
        // The click can arrive after the fragment is detached, when there is no context for toasts
        // or for storing the address.
        if (context == null) return;

        String emailAddress = emailAddressEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();

        // An address that is empty after trimming, such as "  ", just returns without a message.
        if (TextUtils.isEmpty(emailAddress)) {
            return;
        }
        // The rule of the change password screen: 8 to 20 characters with at least one digit,
        // one lowercase and one uppercase letter.
        if (!PASSWORD_PATTERN.matcher(password).matches()) {
            ToastHelper.showSocieToast(context, R.string.registration_invalid_password, R.string.fa_exclamation_triangle);
            return;
        }
        // A hidden checkbox means acceptance is not asked, so only a visible, unchecked box blocks
        // the request.
        if (termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
            ToastHelper.showSocieToast(context, R.string.create_account_accept_terms, R.string.fa_exclamation_triangle);
            return;
        }

        // Remembered like a login, so the log-in screen offers this address later.
        new SecurePreferences(context).put("AUTH_USERNAME", emailAddress);

        RegisterInput registerInput = new RegisterInput();
        registerInput.email = emailAddress;
        registerInput.password = password.toCharArray();
        registerInput.appType = Util.getAppType(context);

        new VolleyFeedLoader(new OnRegisterListener(emailAddress), context).registerUser(registerInput);

        // Loading is turned on after the request is queued, and the listener turns it off on both
        // success and failure.
        toggleLoading(true);
        Util.hideKeyboard(createAccountButton);
    }

    private void toggleLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        createAccountButton.setEnabled(!loading);
    }

    private class OnRegisterListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {
        private final String emailAddress;

        private OnRegisterListener(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        @Override
        public void onResponse(AuthResponse authResponse) {
            // A response that arrives after the fragment has gone has no views to update, so it is
            // dropped.
            if (getContext() == null) return;
            toggleLoading(false);

            if (authResponse.isEmailVerified) {
                AuthHelper.logIn(getContext(), authResponse, inviteCode);
            } else {
                // The auth is stored even though the address is not confirmed; CheckYourEmailView
                // then refreshes the token to learn whether it has been confirmed since.
                AuthHelper.setAuth(getContext(), authResponse);
                formView.setVisibility(View.GONE);
                checkYourEmailView.setEmail(emailAddress);
                checkYourEmailView.show(true);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Enables the button again so the user can correct the input and retry.
            toggleLoading(false);
        }
    }
}
