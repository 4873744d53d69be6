/*
 * Shows a bottom sheet for inviting people to the current community with the given invite URL. The
 * constructor inflates the layout, fills in the description and the link, and wires four buttons.
 * Close cancels the sheet; copy puts the URL on the clipboard and fades a "copied" label in and
 * then out. The QR button opens ShareQrCodeDialog, and the share button sends a text through the
 * system chooser. The community is read once from DataController; when it is null the description
 * keeps its layout text and the QR and share buttons do nothing.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.util.Util;

public class InvitePeopleDialog extends BottomSheetDialog {

    /**
     * Length of each fade in milliseconds.
     */
    private static final int COPIED_VIEW_ANIMATION_DURATION    = 200;
    /**
     * How long, in milliseconds, the label stays fully visible before it fades out.
     */
    private static final int COPIED_VIEW_ANIMATION_START_DELAY = 2000;

    private TextView         copiedTextView;

    // <editor-fold defaultstate="collapsed" desc="Initiate">

    public InvitePeopleDialog(Context context, String inviteUrl) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.invite_people_dialog);

        findViewById(R.id.close_button).setOnClickListener(v -> cancel());

        Community community = DataController.getInstance().getCommunity();

        TextView shareLinkTextView = findViewById(R.id.share_link_text_view);
        if (community != null) {
            shareLinkTextView.setText(getContext().getString(R.string.user_invite_url_share_description, community.getName()));
        }

        TextView linkTextView = findViewById(R.id.link_text_view);
        linkTextView.setText(inviteUrl);

        // copiedTextView is assigned further down, but this lambda only runs on a click after the
        // constructor has finished, so the field is set by then.
        findViewById(R.id.copy_button).setOnClickListener(v -> {
            ClipboardHelper.copyToClipBoard(getContext(), inviteUrl, false);

            // A view's ViewPropertyAnimator keeps its settings between runs, so the start delay is
            // reset to 0. Otherwise a second tap would inherit the 2000 ms delay of the fade-out.
            // The label fades in over 200 ms, waits 2000 ms, then fades out over 200 ms.
            copiedTextView.animate().alpha(1.0f)
                    .setDuration(COPIED_VIEW_ANIMATION_DURATION)
                    .setStartDelay(0)
                    .withEndAction(() ->
                            copiedTextView.animate().alpha(0.0f)
                                    .setDuration(COPIED_VIEW_ANIMATION_DURATION)
                                    .setStartDelay(COPIED_VIEW_ANIMATION_START_DELAY).start())
                    .start();
        });

        String checkIcon = getContext().getString(R.string.fa_check);
        String copied = getContext().getString(R.string.common_copied);

        SpannableString copiedString = new SpannableString(checkIcon + " " + copied);

        // The TypefaceSpan(Typeface) constructor needs API 28. On older versions the icon
        // characters stay in the text's default font.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface font = getContext().getResources().getFont(R.font.fontawesome_solid);

            // The span covers only the icon characters, from index 0 to the icon's length, so the
            // "copied" word keeps the normal font.
            copiedString.setSpan(new TypefaceSpan(font), 0, checkIcon.length(), 0);
        }

        copiedTextView = findViewById(R.id.copied_text_view);
        copiedTextView.setText(copiedString);

        findViewById(R.id.show_qr_button).setOnClickListener(v -> {
            if (community == null) {
                return;
            }

            // The QR dialog encodes the same invite URL, with a caption naming the community.
            String qrCodeText = getContext().getString(R.string.user_invite_url_qr_text, community.getName());

            new ShareQrCodeDialog(context, inviteUrl, qrCodeText).show();
        });

        findViewById(R.id.share_link_button).setOnClickListener(v -> {
            if (community == null) {
                return;
            }

            String appName = getContext().getString(R.string.app_name);
            String communityName = community.getName();

            String shareText;
            // The premium text takes only the app name, while the other text takes the community
            // name and the app name.
            if (Util.isPremiumApp(getContext())) {
                shareText = getContext().getString(R.string.user_invite_url_share_text_premium, appName);
            } else {
                shareText = getContext().getString(R.string.user_invite_url_share_text, communityName, appName);
            }

            // The URL is appended on its own line after the message.
            shareText += "\n" + inviteUrl;

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

            // A null title leaves the chooser with the platform's default title.
            getContext().startActivity(android.content.Intent.createChooser(intent, null));
        });
    }

    //</editor-fold>

}
