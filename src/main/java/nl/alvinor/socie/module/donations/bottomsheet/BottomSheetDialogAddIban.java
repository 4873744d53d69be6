/*
 * Lets the member enter an IBAN for automatic debit in a bottom sheet dialog. The constructor
 * inflates the layout, shows the current membership and pre-fills any given IBAN. It keeps the
 * confirm button disabled until the terms box is checked. On confirm, CurrencyHelper checks the
 * entry: a valid IBAN is written onto the membership's person and passed to onIbanAddedListener,
 * and the dialog closes, while an invalid one shows the error text.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.module.members.WidgetMembership;
import nl.alvinor.socie.util.Util;

public class BottomSheetDialogAddIban extends BottomSheetDialog {

    /**
     * Set by the caller after construction. When it is null, confirming only stores the IBAN and
     * closes the dialog.
     */
    public OnIbanAddedListener onIbanAddedListener;
    private String enteredIban;
    private WidgetMembership membershipWidget;
    private EditText ibanEditText;
    private TextView ibanErrorTextView;
    private Button confirmButton;
    private Button cancelButton;
    private VisibleProfileDataView ibanTermsView;

    public BottomSheetDialogAddIban(@NonNull Context context, String iban) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        enteredIban = iban;

        setContentView(R.layout.bottom_sheet_add_iban);

        membershipWidget = findViewById(R.id.membership_widget);
        if (membershipWidget != null && DataController.getInstance().getMeMembership() != null) {
            AppendedMembership appendedMembership = DataController.getInstance().getMeMembership().appendedMembership;
            membershipWidget.setMembership(appendedMembership);
            membershipWidget.setNameText(getContext().getString(R.string.donations_authorize_automatic_title));
            membershipWidget.setSubLabelText(appendedMembership.fullName);
        }

        confirmButton = findViewById(R.id.button_confirm);
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
            // The listener reads ibanEditText and ibanErrorTextView at click time. It therefore
            // works even though those fields are assigned further down in this constructor.
            confirmButton.setOnClickListener(v -> {
                Util.hideKeyboard(v);
                if (hasEnteredValidIban()) {
                    ibanErrorTextView.setVisibility(View.GONE);
                    if (DataController.getInstance().getMeMembership() != null) {
                        // The text is stored exactly as typed, without reformatting. The only
                        // check is the validity check above.
                        DataController.getInstance().getMeMembership().getPerson().setIban(ibanEditText.getText().toString());
                    }
                    if (onIbanAddedListener != null) {
                        onIbanAddedListener.addedIban(ibanEditText.getText().toString());
                    }
                    onBackPressed();
                } else {
                    ibanErrorTextView.setVisibility(View.VISIBLE);
                }
            });
        }

        cancelButton = findViewById(R.id.button_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onBackPressed());
        }

        ibanEditText = findViewById(R.id.iban_edit_text);
        if (ibanEditText != null && enteredIban != null) {
            ibanEditText.setText(enteredIban);
        }

        ibanErrorTextView = findViewById(R.id.iban_error_text_view);

        ibanTermsView = findViewById(R.id.accept_terms_view);
        if (ibanTermsView != null) {
            ibanTermsView.hideTitle(true);
            ibanTermsView.setDescriptionMaxLines(5);
            ibanTermsView.setDescription(getContext().getString(R.string.donations_iban_terms));
            // Ticking the terms box is the only thing that enables confirm, and unticking it
            // disables confirm again. IBAN validity is checked on click, not while the user types.
            ibanTermsView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (confirmButton != null) {
                    confirmButton.setEnabled(isChecked);
                }
            });
        }
    }

    /**
     * Returns false when the field or its text is missing, so a missing field counts as an invalid
     * IBAN.
     */
    private boolean hasEnteredValidIban() {
        if (ibanEditText == null || ibanEditText.getText() == null)
            return false;
        return CurrencyHelper.isValidIban(ibanEditText.getText().toString());
    }

    interface OnIbanAddedListener {
        void addedIban(String iban);
    }
}
