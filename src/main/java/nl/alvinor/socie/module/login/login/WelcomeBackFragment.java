/*
 * Shows the login screen: username and password fields, a button that sends them, a link to the
 * reset-password screen, and views for accounts whose email is not yet verified. The username is
 * first filled from secure preferences saved on the last attempt. It is then kept in step with the
 * reset-password screen through this back-stack entry's saved state. A login request can log the
 * user in; or it can store the auth and show the check-your-email view when the email is
 * unverified; or it can fail. The 426 failure opens a policy screen: acceptance repeats the login
 * with the policy type, and refusal logs the user off.
 */
package nl.alvinor.socie.module.login.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.user.ActPolicyChanges;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.module.login.create_account.CheckYourEmailView;
import nl.alvinor.socie.module.login.create_account.CreateAccountFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class WelcomeBackFragment extends Fragment {

    /**
     * Saved-state key shared with ResetPasswordFragment, which writes the address into this
     * screen's back-stack entry under it.
     */
    static final String USERNAME_KEY = "username";
    /**
     * Status code of a failed login that needs a new policy to be accepted before logging in.
     */
    private static final int NEW_POLICY_STATUS_CODE = 426;
    /**
     * Matches the result of the policy screen in onActivityResult.
     */
    private static final int POLICY_CHANGES_REQUEST_CODE = 1347;

    private View loadingAnimationView;
    private CheckYourEmailView checkYourEmailView;
    private View accountCreatedView;
    private AccountInfoWidget accountInfoWidget;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private Button logInButton;

    /**
     * Read from the graph arguments and may be null. Both values are passed to AuthHelper.logIn
     * after a verified login, and the invite code is also passed to account creation.
     */
    private String inviteCode;
    private String firstStartCommunityId;

    public WelcomeBackFragment() {
        super(R.layout.welcome_back_fragment);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            inviteCode = getArguments().getString("invite_code");
            firstStartCommunityId = getArguments().getString("first_start_community_id");
        }

        NavController navController = null;
        if (getParentFragment() instanceof NavHost) {
            navController = ((NavHost) getParentFragment()).getNavController();
        }

        final TextView welcomeBackTextView = view.findViewById(R.id.welcome_back_text_view);
        welcomeBackTextView.setText(getString(R.string.start_welcome_back, getString(R.string.app_name)));

        final TextWatcherAdapter enabledTextWatcher = new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(final Editable editable) {
                // Activated means at least one field is empty. Both fields share this watcher, so
                // an edit to either one checks both again.
                logInButton.setActivated(TextUtils.isEmpty(usernameEditText.getText()) || TextUtils.isEmpty(passwordEditText.getText()));
            }
        };

        usernameEditText = view.findViewById(R.id.username_edit_text);
        final SecurePreferences authPrefs = new SecurePreferences(view.getContext());
        // The text is set before the watcher is added, so the watcher does not run before
        // logInButton is assigned further down.
        usernameEditText.setText(authPrefs.getString("AUTH_USERNAME"));
        usernameEditText.addTextChangedListener(enabledTextWatcher);

        passwordEditText = view.findViewById(R.id.password_edit_text);
        passwordEditText.addTextChangedListener(enabledTextWatcher);

        final NavController navControllerFinal = navController;
        // Posted so it runs after layout, when the username field has a measured height. Before
        // layout, getHeight returns 0. The password field is then given the same height.
        passwordEditText.post(() -> passwordEditText.getLayoutParams().height = usernameEditText.getHeight());

        view.findViewById(R.id.forgot_password_button).setOnClickListener(forgotPasswordButton -> {
            if (navControllerFinal != null) {
                final Bundle arguments = new Bundle();
                // The current username text becomes the reset screen's email_address argument, so
                // that screen opens prefilled.
                arguments.putString("email_address", usernameEditText.getText().toString());
                navControllerFinal.navigate(R.id.reset_password_fragment, arguments, NavigationHelper.getAnimationNavOptions());
            }
        });

        accountInfoWidget = view.findViewById(R.id.account_info_widget);
        accountInfoWidget.setOnLinkClickListener(_unused -> CreateAccountFragment.newInstance(inviteCode)
                .show(getParentFragmentManager(), "CREATE_ACCOUNT"));

        logInButton = view.findViewById(R.id.log_in_button);
        // Starts as not ready. The shared watcher clears this once both fields contain text.
        logInButton.setActivated(true);
        logInButton.setOnClickListener(button -> {
            if (logInButton.isActivated()) {
                ToastHelper.showSocieToast(getContext(), R.string.login_subtitle);
            } else {
                // A normal attempt sends no accepted policy. The button stays disabled until
                // onRequestFailed enables it again.
                login(null);
                logInButton.setEnabled(false);
                Util.hideKeyboard(button);
            }
        });

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        checkYourEmailView = view.findViewById(R.id.check_your_email_view);
        accountCreatedView = view.findViewById(R.id.account_created_view);

        Util.loadInstallReferrerEmailAddress(usernameEditText);

        TextViewHelper.showKeyboard(usernameEditText);

        if (navController != null) {
            final NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();
            if (navBackStackEntry != null) {
                // LiveData delivers the latest value only while this view is started. So an
                // address typed on the reset screen replaces the username when the user returns
                // here.
                navBackStackEntry.getSavedStateHandle().<String>getLiveData(USERNAME_KEY).observe(getViewLifecycleOwner(), username -> usernameEditText.setText(username));
            }
        }

        UtilAnalytics.logScreen(getContext(), "LOGIN");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks the verification again on each resume while the check-your-email view is showing,
        // for example when the user comes back after confirming the email.
        if (checkYourEmailView.getVisibility() == View.VISIBLE) {
            checkYourEmailView.checkIfValidatedNow();
        }
    }

    private void login(final String acceptedPolicy) {
        // Also called from onActivityResult, and skipped when no context is attached.
        if (getContext() == null) return;

        final String username = usernameEditText.getText().toString();

        // Saved before the request, so the next visit is prefilled whether or not the login
        // succeeds.
        new SecurePreferences(getContext()).put("AUTH_USERNAME", username);

        final LoginInput loginInput = new LoginInput(username, passwordEditText.getText().toString().toCharArray(), Util.getAppType(getContext()));

        final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnLoginListener(), getContext());
        volleyFeedLoader.login(loginInput, acceptedPolicy);

        // Hidden again only in the failure branch that does not open the policy screen.
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == POLICY_CHANGES_REQUEST_CODE) {
            // The "type" extra becomes acceptedPolicy for the repeated login. A cancelled result
            // or missing data counts as a refusal.
            if (resultCode == Activity.RESULT_OK && data != null) {
                login(data.getStringExtra("type"));
            } else {
                // Policy changes not accepted
                AuthHelper.logOff(getContext());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private class OnLoginListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(final AuthResponse authResponse) {
            // A verified account logs in directly. Otherwise the auth is stored without logging
            // in, and the check-your-email view is shown for the typed address.
            if (authResponse.isEmailVerified) {
                AuthHelper.logIn(getContext(), authResponse, inviteCode, firstStartCommunityId);
            } else {
                AuthHelper.setAuth(getContext(), authResponse);
                checkYourEmailView.setEmail(usernameEditText.getText().toString());
                checkYourEmailView.setAccountCreatedView(accountCreatedView);
                checkYourEmailView.show(true);
            }
        }

        @Override
        public void onRequestFailed(final int statusCode, final ErrorMessage errorMessage) {
            // For 426 the loading animation stays visible while the policy screen is open, and the
            // outcome arrives in onActivityResult.
            if (statusCode == NEW_POLICY_STATUS_CODE) {
                final Intent intent = new Intent(getContext(), ActPolicyChanges.class);
                intent.putExtra("errorMessage", errorMessage);
                startActivityForResult(intent, POLICY_CHANGES_REQUEST_CODE);
            } else {
                super.onRequestFailed(statusCode, errorMessage);
                loadingAnimationView.setVisibility(View.GONE);
            }

            // After any failure, for these app types, the banner about needing a separate account
            // is shown together with its create-account link.
            if (Util.isAppTypeAllUnited(getContext())
                    || Util.isAppTypeCongressus(getContext())
                    || Util.isAppType(getContext(), "SCOUTING_NL")) {
                accountInfoWidget.setVisibility(View.VISIBLE);
            }
            // Enabled again in both branches, so a later tap can start a new attempt.
            logInButton.setEnabled(true);
        }
    }
}
