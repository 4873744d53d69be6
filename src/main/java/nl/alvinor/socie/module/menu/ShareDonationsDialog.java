package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ClipboardHelper;

/**
 * Bottom sheet for sharing the link to the donations, or to one donation goal: copy it, show it as
 * a QR code, or send it through the system share sheet.
 */
public class ShareDonationsDialog extends BottomSheetDialog {

    /**
     * @param isDonation true for the link of a single goal, false for the whole donations module
     */
    public ShareDonationsDialog(Context context, String shareLink, boolean isDonation) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.share_donations_dialog);

        findViewById(R.id.close_button).setOnClickListener(v -> cancel());

        TextView titleTextView = findViewById(R.id.title_text_view);
        // The same flag chooses the title here and the QR caption below.
        titleTextView.setText(isDonation ? R.string.donations_share_goal : R.string.donations_share_donations);

        TextView linkTextView = findViewById(R.id.link_text_view);
        linkTextView.setText(shareLink);

        findViewById(R.id.copy_button).setOnClickListener(v -> ClipboardHelper.copyToClipBoard(getContext(), shareLink, true));

        findViewById(R.id.show_qr_button).setOnClickListener(v -> {
            String qrCodeText = getContext().getString(isDonation ? R.string.donations_share_goal_qr_text : R.string.donations_share_donations_qr_text);
            // The QR sheet opens on top of this one, which stays open below it.
            new ShareQrCodeDialog(context, shareLink, qrCodeText).show();
        });

        findViewById(R.id.share_link_button).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A plain text type lets any app that accepts text receive the link.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareLink);

            // With createChooser, the system picker is shown every time instead of a remembered
            // default app.
            getContext().startActivity(Intent.createChooser(intent, null));
        });
    }
}
