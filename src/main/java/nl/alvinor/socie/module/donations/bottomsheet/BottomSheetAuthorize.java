/*
 * Shows a read-only bottom sheet with the member's automatic debit details, or shows nothing at
 * all when `DonationsHelper.hasIban()` is false, because `show` is gated on that check. Once the
 * view exists, it sets the title and turns the cancel button into a close button. It then builds
 * one `MembershipAutomaticDebitWidget` from the membership and IBAN held by the `DataController`
 * singleton. The sheet keeps no data of its own; everything is read from that singleton on each
 * build.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.donations.widgets.MembershipAutomaticDebitWidget;

public class BottomSheetAuthorize extends BottomSheetDialogFragment {
    private LinearLayout optionsContainer;
    private TextView titleText;
    private TextView doneButton;
    private TextView cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        return inflater.inflate(R.layout.options_bottom_sheet, group, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.title_text);
        optionsContainer = view.findViewById(R.id.options_container);
        doneButton = view.findViewById(R.id.done_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        // The title is fixed; no arguments or state change it.
        titleText.setText(getResources().getString(R.string.donations_payment_automatic));

        // Cancel Button
        cancelButton.setVisibility(View.VISIBLE);
        // Only the cancel button is used, relabelled as close, and the done button is hidden, so
        // dismissing is the only action the sheet offers.
        cancelButton.setOnClickListener(this::onCancel);
        cancelButton.setText(getString(R.string.common_close));
        doneButton.setVisibility(View.GONE);

        // add widget
        updateAuthorizeContainer();
    }

    private void onCancel(View v) {
        dismiss();
    }

    private void updateAuthorizeContainer() {
        // Clearing first keeps a repeated call from stacking a second widget on the first.
        optionsContainer.removeAllViews();

        // Both checks guard the lines below, which dereference `getMeMembership()` and read the
        // person's IBAN; if either fails, the container stays empty.
        if (DataController.getInstance().getMeMembership() != null && hasIban()) {
            AppendedMembership membership = DataController.getInstance().getMeMembership().appendedMembership;
            MembershipAutomaticDebitWidget debitWidget = new MembershipAutomaticDebitWidget(requireContext());
            // The stored IBAN string is parsed with `IBAN.valueOf`, and the parsed value's string
            // form is what the widget displays.
            debitWidget.setInfo(membership, IBAN.valueOf(DataController.getInstance().getMeMembership().getPerson().getIban()).toString());
            debitWidget.setCanEdit(false, null);

            optionsContainer.addView(debitWidget);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Without an IBAN the call returns silently, so the sheet never appears and the caller
        // gets no signal.
        if (hasIban()) {
            super.show(manager, tag);
        }
    }

    private boolean hasIban() {
        return DonationsHelper.hasIban();
    }
}
