/*
 * Screen for changing the signed-in user's password, with a button to request a recovery email.
 * onViewCreated binds both password fields, the toolbar, the save button and the forgot-password
 * button. Saving checks the new password against a pattern, then sends both passwords through
 * VolleyFeedLoader; on success the returned auth is stored, a toast and analytics event follow,
 * the new password is saved as a Smart Lock credential, and the screen navigates up. The
 * forgot-password button sends a recovery email and reports the result in a dialog or toast.
 */
package nl.alvinor.socie.module.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.ChangePasswordInput;
import nl.alvinor.socie.util.UtilAnalytics;

public class ChangePasswordFragment extends Fragment {
	public ChangePasswordFragment() {
		super(R.layout.change_password_activity);
	}

	/**
	 * Assigned in onViewCreated and read later by the click and response listeners, so those
	 * listeners depend on the view having been created.
	 */
	private TextInputEditText oldPasswordEditText;
	private TextInputEditText newPasswordEditText;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		oldPasswordEditText = view.findViewById(R.id.old_password_edit_text);
		newPasswordEditText = view.findViewById(R.id.new_password_edit_text);

		initToolbar();
		initSaveButton();

		view.findViewById(R.id.forgot_password_button).setOnClickListener(view1 -> {
			RecoverEmailSendListener listener = new RecoverEmailSendListener();
			// The stored user email is lowercased before the recovery request is sent.
			new VolleyFeedLoader(listener, getContext()).sendRecoverEmail(SocieAuthHandler.getInstance().getUserEmail().toLowerCase());
		});

		UtilAnalytics.logScreen(getContext(), "PASSWORD_CHANGE", null, null);
	}

	@Override
	public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
		super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

		// Called whenever this fragment gains or loses primary navigation status, so the status
		// bar color follows which fragment is in front.
		ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
	}

	private void initToolbar() {
		int appColor = ContextCompat.getColor(requireContext(), R.color.white);
		String title = getString(R.string.user_account_change_password);
		// requireView throws IllegalStateException when there is no view; this works because
		// initToolbar and initSaveButton are called from onViewCreated.
		Toolbar toolbar = requireView().findViewById(R.id.toolbar);
		ToolbarHelper.init(toolbar, appColor);
		toolbar.setTitle(title);
	}

	private void initSaveButton() {
		View saveButton = requireView().findViewById(R.id.save_button);
		saveButton.setOnClickListener(new OnSaveClickListener());
	}

	private class OnSaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String oldPassword = oldPasswordEditText.getText().toString().trim();
			String newPassword = newPasswordEditText.getText().toString().trim();

			// Lookaheads require at least one digit, one lowercase and one uppercase letter, and
			// .{8,20} limits the length to 8 to 20 characters; matches() applies it to the whole
			// trimmed string. For example Secret123 (9 characters) passes, secret123 fails for
			// lacking an uppercase letter, and Abc12 fails as too short.
			String pattern = "((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})";
			Matcher matcher = Pattern.compile(pattern).matcher(newPassword);

			if (matcher.matches()) {
				OnPasswordChangedListener listener = new OnPasswordChangedListener();
				ChangePasswordInput changePasswordInput = new ChangePasswordInput(oldPassword.toCharArray(), newPassword.toCharArray());
				new VolleyFeedLoader(listener, getContext()).changePassword(changePasswordInput);
			} else {
				ToastHelper.showSocieToast(getContext(), R.string.registration_invalid_password, R.string.fa_exclamation_triangle);
			}
		}
	}

	private final class OnPasswordChangedListener implements VolleyFeedLoader.VolleyFeedListener<AuthResponse> {
		@Override
		public void onResponse(AuthResponse auth) {
			// A response can arrive after the fragment has been detached, leaving getContext null;
			// returning early avoids using a missing context.
			if (getContext() == null) {
				return;
			}

			AuthHelper.setAuth(getContext(), auth);

			ToastHelper.showSocieToast(getContext(), R.string.user_account_password_changed, R.string.fa_check);

			UtilAnalytics.logEvent(getContext(), "USER_PASSWORD_CHANGED");

			updateSmartLockPassword();

			NavigationHelper.navigateUp(getContext());
		}

		private void updateSmartLockPassword() {
			if (getContext() == null) {
				return;
			}

			Editable password = newPasswordEditText.getText();

			if (password == null) {
				return;
			}

			// The credential id is the account email from SocieAuthHandler, and its password is
			// the trimmed field text, the same value the save step sent.
			Credential credentials = new Credential.Builder(SocieAuthHandler.getInstance().getUserEmail())
					.setPassword(password.toString().trim())
					.build();

			Credentials.getClient(getContext()).save(credentials);
		}

		@Override
		public void onRequestFailed(int errorCode, ErrorMessage error) {
			// Every failure, whatever the error code, shows the same incorrect-password toast.
			ToastHelper.showSocieToast(getContext(), R.string.login_login_password_incorrect, R.string.fa_exclamation_triangle);
		}
	}

	// handles the result of sending the recover email
	private class RecoverEmailSendListener extends VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> {
		@Override
		public void onResponse(AuthResponse authResponse) {
			if (getContext() == null) {
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
			builder.setTitle(R.string.common_note);
			builder.setMessage(getContext().getString(R.string.login_reset_success, SocieAuthHandler.getInstance().getUserEmail()));
			builder.setPositiveButton(R.string.common_ok, null);
			builder.show();
		}

		@Override
		public void onRequestFailed(int errorCode, ErrorMessage error) {
			// A missing error or empty message shows a generic reset-error toast; any other error
			// goes to SocieVolleyFeedListener's own onRequestFailed.
			if (error == null || TextUtils.isEmpty(error.getErrorMessage())) {
				ToastHelper.showSocieToast(getContext(), R.string.login_reset_error);
			} else {
				super.onRequestFailed(errorCode, error);
			}
		}

	}
}
