/*
 * Shows a bottom-sheet dialog that advertises a feature, with an optional image, a badge title, a
 * description and two buttons. The constructor binds the views and builds the badge title, then
 * forces the sheet fully open. Callers can then replace the text and image through the resource-id
 * setters. The more-info button closes the sheet and then either opens app management for an admin
 * or shows a feature-request report sheet.
 */
package nl.alvinor.socie.fragment.base.bottomsheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.module.account.user_report.BottomSheetUserReport;
import nl.alvinor.socie.module.account.user_report.UserReportType;
import nl.alvinor.socie.util.Util;

public class BottomSheetSocieAdvert extends BottomSheetDialog {
    private ImageView image;
    private TextView title, description;
    private TextView moreInfoButton, closeButton;

    public BottomSheetSocieAdvert(@NonNull Context context) {
        this(context, R.style.Redesign2020_BottomSheetDialogTheme);
    }

    public BottomSheetSocieAdvert(@NonNull Context context, int theme) {
        super(context, theme);

        // Views can only be found after the content is set, and setupPlusTitle needs the title
        // view, so this order must stay.
        setContentView(R.layout.bottomsheet_socie_advert);
        image = findViewById(R.id.image_view);
        title = findViewById(R.id.title_text_view);
        description = findViewById(R.id.description_text_view);
        moreInfoButton = findViewById(R.id.more_info_button);
        closeButton = findViewById(R.id.close_button);

        moreInfoButton.setOnClickListener(this::onMoreInfo);
        closeButton.setOnClickListener(this::onClose);

        setupPlusTitle();

        // With collapsing skipped, the sheet opens fully expanded, and dragging it down hides it
        // instead of leaving it half-open.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void setupPlusTitle() {
        // Two spaces are appended and the badge image covers only the last one, leaving one space
        // as a gap; for a 4-character string the text is 6 long and the span runs from 5 to 6.
        SpannableString spannableString = new SpannableString(getString(R.string.common_share_plus) + "  ");
        Drawable spaceIcon = ContextCompat.getDrawable(getContext(), R.drawable.plus_badge);
        // If the drawable can't be loaded, the title keeps its layout text.
        if (spaceIcon != null) {
            spaceIcon.setBounds(0, 0, spaceIcon.getIntrinsicWidth(), spaceIcon.getIntrinsicHeight());

            spannableString.setSpan(
                    new ImageSpan(spaceIcon, ImageSpan.ALIGN_BASELINE),
                    spannableString.length() - 1,
                    spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );

            title.setText(spannableString);
        }
    }

    @Override
    public void setTitle(int title) {
        // Overwrites the badge title built in the constructor with plain text, so the badge is
        // gone.
        this.title.setText(getString(title));
    }

    public void setDescription(int description) {
        this.description.setText(getString(description));
    }

    public void setMoreInfoButtonText(int buttonTextResId) {
        this.moreInfoButton.setText(getString(buttonTextResId));
    }

    public void setImageResource(int imageResId) {
        // An id of 0 means no image, and the view is removed from the layout rather than left
        // empty.
        if (imageResId == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(imageResId);
            image.setVisibility(View.VISIBLE);
        }
    }

    private void onMoreInfo(View view) {
        dismiss();

        if (SocieAuthHandler.getInstance().hasRole("admin")) {
            Util.openAppManagement(getContext());
        } else {
            FragmentManager fm = ContextHelper.getFragmentManager(getContext());
            // If no fragment manager is found for this context, nothing is shown after the
            // dismiss.
            if (fm != null) BottomSheetUserReport.newInstance(UserReportType.REQUEST_PLUS_FEATURE).show(fm, "CREATE_USER_REPORT");
        }
    }

    private void onClose(View view) {
        dismiss();
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }
}
