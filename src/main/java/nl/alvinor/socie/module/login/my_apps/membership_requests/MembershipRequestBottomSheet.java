/*
 * Shows a bottom sheet about one pending request to join a community. It has a button that closes
 * the sheet and a button that withdraws the request. Withdrawing opens a second GenericBottomSheet
 * with a single red option. Choosing that option closes the confirmation and sends a delete call
 * for the community's id through VolleyFeedLoader. When the call ends, whether it succeeded or
 * failed, this sheet is dismissed, so any dismiss listener the caller set runs after the request
 * has finished.
 */
package nl.alvinor.socie.module.login.my_apps.membership_requests;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.invites.InviteRequestResponse;

public class MembershipRequestBottomSheet extends BottomSheetDialog {

    public MembershipRequestBottomSheet(@NonNull final Context context,
                                        final InviteRequestResponse inviteRequest) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        setContentView(R.layout.membership_request_bottom_sheet);

        // When the request or its text is null, this block is skipped and the layout's own text
        // stays. The fallback string below is used only for text that is empty or whitespace.
        if (inviteRequest != null && inviteRequest.afterRequestText != null) {

            final TextView textView = findViewById(R.id.content_text_view);

            if (textView != null) {
                if (inviteRequest.afterRequestText != null && !inviteRequest.afterRequestText.isBlank()) {
                    textView.setText(inviteRequest.afterRequestText);
                } else {
                    textView.setText(getContext().getString(R.string.user_invite_request_notified));
                }
            }

        }

        // The listener reads the request passed in here, so a null request, or one without a
        // community, makes the cancel button do nothing.
        findViewById(R.id.cancel_request).setOnClickListener(view -> showDeleteDialog(inviteRequest));

        findViewById(R.id.got_it_button).setOnClickListener(view -> dismiss());
    }

    private void showDeleteDialog(final InviteRequestResponse inviteRequest) {
        if (inviteRequest == null || inviteRequest.community == null) {
            return;
        }

        final int colorRed = getContext().getResources().getColor(R.color.txtRed);
        final GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
        bottomSheet.setTitle(getContext().getResources().getString(R.string.user_invite_cancel_request_confirm, inviteRequest.community.name));
        bottomSheet.setSubtitleText(null);

        final BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setIcon(getContext(), R.string.fa_thrash_alt);
        bottomSheetOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        bottomSheetOption.setIconTextColor(colorRed);
        bottomSheetOption.setLabel(getContext(), R.string.groups_cancel_request);
        bottomSheetOption.setLabelTextColor(colorRed);
        // The confirmation sheet is closed before the delete call starts, so it is already gone
        // while the request is in flight.
        bottomSheetOption.setOnClickListener(view -> {
            bottomSheet.dismiss();

            new VolleyFeedLoader(new OnInviteRequestDeletedListener(), getContext()).deleteMeInviteRequest(inviteRequest.community._id);
        });

        final List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(bottomSheetOption);

        bottomSheet.setBottomSheetOptions(bottomSheetOptions);

        bottomSheet.show();
    }

    /**
     * Dismisses the outer sheet when the delete call ends, which in turn runs whatever dismiss
     * listener the creator of this sheet attached.
     */
    private class OnInviteRequestDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(final Void response) {
            MembershipRequestBottomSheet.this.dismiss();
        }

        @Override
        public void onRequestFailed(final int code, final ErrorMessage errorMessage) {
            super.onRequestFailed(code, errorMessage);

            // After the base class has handled a failure, it is treated like a success, so the
            // sheet closes either way.
            onResponse(null);
        }
    }
}
