/*
 * Card for a membership's automatic debit, showing the avatar, full name and IBAN, with either an
 * edit button or an amount. setInfo stores the membership and the IBAN, then refreshes the avatar,
 * the IBAN label and the name from them. setCanEdit and setAmount both change the amount widget's
 * visibility, so whichever is called last decides whether the amount shows.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MembershipAutomaticDebitWidget extends FrameLayout {

    private WidgetAvatar avatarView;
    private TextView ibanTextView, nameTextView;
    private Button editButton;

    private AppendedMembership membership;
    private String iban;
    private CurrencyAmountWidget currencyAmountWidget;

    public MembershipAutomaticDebitWidget(Context context) {
        // Used when the card is created in code, so there are no layout attributes to pass.
        this(context, null);
    }

    public MembershipAutomaticDebitWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.membership_automatic_debit_view, this);

        avatarView = findViewById(R.id.avatar_view);
        ibanTextView = findViewById(R.id.iban_text_view);
        nameTextView = findViewById(R.id.name_text_view);
        editButton = findViewById(R.id.edit_button);

        currencyAmountWidget = findViewById(R.id.currency_amount_widget);
    }

    public void setInfo(AppendedMembership membership, String iban) {
        this.membership = membership;
        this.iban = iban;

        updateAvatar();
        updateIbanLabel();
        updateName();
    }

    public void setCanEdit(boolean canEdit, View.OnClickListener listener) {
        // true hides the amount; false hides only the edit button and leaves the amount widget as
        // it was.
        if (canEdit) {
            editButton.setVisibility(VISIBLE);
            editButton.setOnClickListener(listener);
            currencyAmountWidget.setVisibility(GONE);
        } else {
            editButton.setVisibility(GONE);
        }
    }

    public void setAmount(int amount) {
        // Shows the amount even if setCanEdit(true) hid it earlier, styled at size 22 in medium
        // weight.
        currencyAmountWidget.setVisibility(VISIBLE);
        currencyAmountWidget.setTextSize(22f);
        currencyAmountWidget.setTextMedium(true);
        currencyAmountWidget.setAmount(amount);
    }

    private void updateAvatar() {
        // Clears any earlier image and sets the placeholder letters before an image is loaded. The
        // image is requested only for a non-null membership.
        avatarView.removeImage();
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));

        if (membership != null) {
            String avatarUrl = MembershipHelper.getAvatarUrl(this.getContext(), membership);
            avatarView.setImageURI(avatarUrl);
        }
    }

    private void updateIbanLabel() {
        ibanTextView.setText(iban);
    }

    private void updateName() {
        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));
    }
}
