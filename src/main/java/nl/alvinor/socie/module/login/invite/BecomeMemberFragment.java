/*
 * Collects a first name, optional prefix, last name and, when the invite defines a labelled extra
 * field, an additional value, then posts them with the invite code. The invite code and invite are
 * read from the fragment arguments in onViewCreated and kept in fields that submit and the
 * response listener use later. submit validates the form, builds an InviteInput and starts the
 * request through VolleyFeedLoader. PostMeInviteListener then opens the community straight away
 * for instant membership, or navigates to the request-submitted screen with the invite. A failed
 * request runs through the same response handler with a null id, so the loading view is hidden in
 * both cases.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.login.CommunityInviteBecomeMember;
import nl.alvinor.socie.model.login.InviteInput;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.jsoup.internal.StringUtil;

/**
 * Fragment for filling in the form.
 */
public class BecomeMemberFragment extends Fragment {

    /**
     * Drives the header, the extra field's visibility, the mandatory check and the route taken
     * after the post succeeds.
     */
    private InviteResponse invite;
    private String inviteCode;

    private EditText firstNameEditText;
    private EditText prefixEditText;
    private EditText lastNameEditText;
    private EditText additionalInfoEditText;
    /**
     * Shown while the invite post is in flight and hidden again by the listener.
     */
    private View loadingAnimationView;

    public BecomeMemberFragment() {
        super(R.layout.become_member_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same keys are written by InviteDialogFragment and InviteFragment when they build
        // this screen's arguments.
        if (getArguments() != null) {
            inviteCode = getArguments().getString("invite_code");
            invite = (InviteResponse) getArguments().getSerializable(InviteFragment.INVITE_EXTRA_NAME);
        }

        // Header views are only filled when the invite carries a community; otherwise they keep
        // their layout defaults.
        if (invite != null && invite.community != null) {
            WidgetAvatar avatarView = view.findViewById(R.id.community_avatar_view);
            AvatarHelper.setCustomization(avatarView, invite.community._id, invite.customization);

            TextView communityNameTextView = view.findViewById(R.id.community_name_text_view);
            communityNameTextView.setText(invite.community.name);

            TextView descriptionTextView = view.findViewById(R.id.become_member_description_text_view);
            descriptionTextView.setText(getString(R.string.user_memberships_invite_form_description, getString(R.string.common_become_member), invite.community.name));
        }


        firstNameEditText = view.findViewById(R.id.first_name_edit_text);
        prefixEditText = view.findViewById(R.id.prefix_edit_text);
        lastNameEditText = view.findViewById(R.id.last_name_edit_text);
        additionalInfoEditText = view.findViewById(R.id.additional_info_edit_text);
        TextView additionalInfoLabel = view.findViewById(R.id.additional_info_label);
        TextInputLayout additionalInfoLayout = view.findViewById(R.id.additional_info_edit_text_layout);

        // The extra field shows only for a non-blank label; a label of "  " gives false, and both
        // the label and its input layout go GONE.
        boolean showAdditionalInfoField = invite.additionalInfo != null && invite.additionalInfo.label != null && !StringUtil.isBlank(invite.additionalInfo.label);

        additionalInfoLayout.setVisibility(showAdditionalInfoField ? View.VISIBLE : View.GONE);
        additionalInfoLabel.setVisibility(showAdditionalInfoField ? View.VISIBLE : View.GONE);

        if (showAdditionalInfoField) {
            // The same label text serves as the visible caption and as the input hint.
            additionalInfoLabel.setText(invite.additionalInfo.label);

            additionalInfoEditText.setHint(invite.additionalInfo.label);
        }

        View becomeMemberButton = view.findViewById(R.id.become_member_button);
        becomeMemberButton.setOnClickListener(this::submit);

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        UtilAnalytics.logScreen(getContext(), "COMMUNITY_INVITE_MEMBERSHIP_NAME");
    }

    private void submit(View view) {
        // Errors are refreshed on every click before the check below, so a field filled in since
        // the last attempt loses its error.
        updateNameErrors();

        // Only a missing invite code or a blank first or last name stops the request here.
        if (inviteCode == null || StringHelper.isBlank(firstNameEditText.getText()) || StringHelper.isBlank(lastNameEditText.getText())) {
            return;
        }

        InviteInput inviteInput = new InviteInput();
        inviteInput.firstName = firstNameEditText.getText().toString();
        inviteInput.middleName = prefixEditText.getText().toString();
        inviteInput.lastName = lastNameEditText.getText().toString();
        inviteInput.additionalInfoValue = additionalInfoEditText.getVisibility() == View.VISIBLE ? additionalInfoEditText.getText().toString() : null;

        Util.hideKeyboard(getView());

        // A new loader is made per click; the listener is an inner class, so it reads this
        // fragment's invite, context and loading view.
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(new PostMeInviteListener(), getContext());
        feedLoader.postMeInvite(inviteCode, inviteInput);

        // The loading view is shown only after the request has been started.
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    private void updateNameErrors() {
        // Every check runs, so each blank required field gets an error; each blank one takes focus
        // in turn, leaving focus on the last blank field checked.
        updateNameError(firstNameEditText);
        updateNameError(lastNameEditText);

        // The additional field is checked only when the invite marks it mandatory.
        if (invite != null && invite.additionalInfo != null && invite.additionalInfo.isMandatory) {
            updateNameError(additionalInfoEditText);
        }
    }

    private void updateNameError(EditText editText) {
        if (StringHelper.isBlank(editText.getText())) {
            editText.setError(getString(R.string.members_required_field));

            editText.requestFocus();
        } else {
            // Passing null removes any error shown on the field.
            editText.setError(null);
        }
    }

    /**
     * Handles the post result on behalf of the fragment that started it.
     */
    private class PostMeInviteListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        @Override
        public void onResponse(ObjectId objectId) {
            // getContext() is null once the fragment is detached, for example when the dialog is
            // closed while the request runs; then nothing is touched.
            if (getContext() == null) {
                return;
            }

            if (invite != null && invite.community != null && objectId != null) {
                // Instant membership opens the community with the returned id; any other setting
                // shows the request-submitted screen.
                if (invite.becomeMember == CommunityInviteBecomeMember.INSTANT) {
                    CommunityHelper.startCommunity(getContext(), invite.community._id, objectId._id);
                } else {
                    Bundle args = new Bundle();
                    // Passing the invite on lets RequestSubmittedFragment show its
                    // afterRequestText and call its change callback.
                    args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);

                    NavigationHelper.navigate(BecomeMemberFragment.this, R.id.request_submitted_fragment, args);
                }
            }

            // Runs whether or not navigation happened, so the spinner never stays up after a
            // reply.
            loadingAnimationView.setVisibility(View.GONE);

            UtilAnalytics.logEvent(getContext(), "COMMUNITY_REQUEST_ACCESS");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener handles the error first; onResponse with null then skips
            // navigation and hides the loading view.
            super.onRequestFailed(statusCode, errorMessage);

            onResponse(null);
        }

    }

}
