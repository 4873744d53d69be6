/*
 * Shows the confirmation after a membership request and closes the surrounding dialog when its
 * button is pressed. updateContent takes the invite from the arguments, sets the description from
 * its afterRequestText and keeps the invite for the button handler.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FragmentHelper;
import nl.alvinor.socie.model.login.InviteResponse;

public class RequestSubmittedFragment extends Fragment {

    private TextView descriptionTextView;
    private Button gotItButton;

    /**
     * Set in updateContent; the button handler calls its change callback.
     */
    private InviteResponse inviteResponse;

    public RequestSubmittedFragment() {
        super(R.layout.request_submitted_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        descriptionTextView = view.findViewById(R.id.request_notified_text_view);
        gotItButton = view.findViewById(R.id.got_it_button);

        gotItButton.setOnClickListener(this::onButtonClick);

        // Runs after the views are bound, because setDescription writes to descriptionTextView.
        updateContent(getArguments());
    }

    public void onButtonClick(View view) {
        // The nearest parent dialog is dismissed first; the invite's change callback, if any, is
        // called afterwards.
        DialogFragment nearestParentFragment = FragmentHelper.getParentDialogFragment(this);

        if (nearestParentFragment != null) {
            nearestParentFragment.dismissAllowingStateLoss();
        }

        if (inviteResponse != null && inviteResponse.onInviteResponseChange != null) {
            inviteResponse.onInviteResponseChange.hasChanged();
        }
    }

    public void setDescription(String description) {
        // A null or empty text keeps the description the layout already shows.
        if (description != null && !description.isEmpty()) {
            descriptionTextView.setText(description);
        }
    }

    /**
     * Updates the content using the provided arguments.
     *
     * @param arguments Arguments with the {@link InviteFragment#INVITE_EXTRA_NAME} filled.
     */
    public void updateContent(Bundle arguments) {
        if (arguments != null) {
            InviteResponse inviteResponse = (InviteResponse) getArguments().getSerializable(InviteFragment.INVITE_EXTRA_NAME);

            this.inviteResponse = inviteResponse;

            setDescription(inviteResponse.afterRequestText);
        }
    }
}
