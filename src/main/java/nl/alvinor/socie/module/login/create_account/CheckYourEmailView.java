package nl.alvinor.socie.module.login.create_account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.login.AuthResponse;

/**
 * Shown after logging in or signing up with an address that is not confirmed yet. It can send the
 * confirmation email again and checks, by refreshing the token, whether the address has been
 * confirmed in the meantime; once it has, the optional account created view is shown and the user
 * is logged in.
 */
public class CheckYourEmailView extends LinearLayout {

    /**
     * The account created view stays in sight for one second before the login starts.
     */
    private static final int ACCOUNT_CREATED_DELAY_MILLIS = 1000;

    private final TextView emailTextView;
    private View accountCreatedView;
    private String inviteCode;

    public CheckYourEmailView(Context context) {
        this(context, null);
    }

    public CheckYourEmailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.check_your_email_view, this);

        emailTextView = findViewById(R.id.email_text_view);
        findViewById(R.id.resend_button).setOnClickListener(button -> resendEmail());
        // Each tap sends a new token refresh. Nothing stops repeated taps.
        findViewById(R.id.check_button).setOnClickListener(button -> checkIfValidatedNow());
    }

    public void setEmail(String email) {
        emailTextView.setText(getResources().getString(R.string.registration_validation_pending_subtitle, email));
    }

    /**
     * The view shown instead of this one once the address is confirmed.
     */
    public void setAccountCreatedView(View accountCreatedView) {
        this.accountCreatedView = accountCreatedView;
    }

    /**
     * Passed on to the login, so an invite that led to the sign-up is shown afterwards.
     */
    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Alpha is set to 0 before the view becomes visible, so it fades in without flashing first.
     * Without animation it shows at once.
     */
    public void show(boolean animated) {
        if (animated) {
            setAlpha(0);
            animate().alpha(1).start();
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Public so the fragment can check again when it resumes.
     */
    public void checkIfValidatedNow() {
        new VolleyFeedLoader(new OnTokenRefreshedListener(), getContext()).refreshToken();
    }

    private void resendEmail() {
        // Only success needs handling here. Failures are left to the base listener.
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void response) {
                ToastHelper.showSocieToast(getContext(), R.string.registration_email_sent_again);
            }
        };
        new VolleyFeedLoader(listener, getContext()).resendValidation();
    }

    private final class OnTokenRefreshedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {

        @Override
        public void onResponse(AuthResponse authResponse) {
            // Still unconfirmed: the new auth is stored and this view stays, waiting for the next
            // check.
            if (!authResponse.isEmailVerified) {
                AuthHelper.setAuth(getContext(), authResponse);
                return;
            }

            // Without an account created view, the login still follows after the delay.
            if (accountCreatedView != null) {
                setVisibility(View.GONE);
                accountCreatedView.setVisibility(View.VISIBLE);
            }
            // The confirmation stays in view for a moment before the next screen opens.
            postDelayed(() -> AuthHelper.logIn(getContext(), authResponse, inviteCode), ACCOUNT_CREATED_DELAY_MILLIS);
        }
    }
}
