/*
 * Checks that a code was typed, looks it up with a request and, on success, navigates to the
 * invite screen with both the code and the returned invite. A failed lookup puts an error on the
 * input field instead. The loading animation stays visible while the request runs and is hidden on
 * either outcome.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Fragment for entering an invite code; a known code opens the invite.
 */
public class EnterInviteCodeFragment extends Fragment {

    private EditText inviteCodeEditText;
    private View loadingAnimationView;

    public EnterInviteCodeFragment() {
        super(R.layout.enter_invite_code_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inviteCodeEditText = view.findViewById(R.id.invite_code_edit_text);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        view.findViewById(R.id.continue_button).setOnClickListener(this::submit);

        UtilAnalytics.logScreen(getContext(), "COMMUNITY_INVITE_CODE");
    }

    private void submit(View view) {
        // Blank input, such as only spaces, is stopped here with a field error and no request.
        if (StringHelper.isBlank(inviteCodeEditText.getText())) {
            inviteCodeEditText.setError(getString(R.string.members_required_field));
            inviteCodeEditText.requestFocus();
            return;
        }

        // Clears any earlier not-found error before the new lookup. The code is trimmed, so " abc
        // " is sent as "abc".
        inviteCodeEditText.setError(null);
        String inviteCode = inviteCodeEditText.getText().toString().trim();

        Util.hideKeyboard(getView());

        new VolleyFeedLoader(new InviteResponseListener(inviteCode), getContext()).getMeInvites(inviteCode);

        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    private final class InviteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteResponse> {

        private final String inviteCode;

        private InviteResponseListener(String inviteCode) {
            super(EnterInviteCodeFragment.this.getContext());
            this.inviteCode = inviteCode;
        }

        @Override
        public void onResponse(InviteResponse invite) {
            // The user may have left while the request ran; without a context, the views and
            // navigation are left alone.
            if (getContext() == null) {
                return;
            }

            loadingAnimationView.setVisibility(View.GONE);

            // The invite screen gets the code as well, because becoming a member posts it.
            Bundle args = new Bundle();
            args.putString("invite_code", inviteCode);
            args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);

            NavigationHelper.navigate(EnterInviteCodeFragment.this, R.id.invite_fragment, args);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // super runs before the context check, so its handling happens even when the fragment
            // is already gone.
            super.onRequestFailed(statusCode, errorMessage);
            if (getContext() == null) {
                return;
            }

            loadingAnimationView.setVisibility(View.GONE);
            // Every failure, whatever the status code, is shown as a code that was not found.
            inviteCodeEditText.setError(getString(R.string.invite_code_not_found));
        }
    }
}
