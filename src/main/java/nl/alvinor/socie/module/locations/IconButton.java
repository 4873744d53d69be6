/*
 * A button row with a name label and optional left and right icons, inflated from
 * view_icon_button. The icon setters only ever show an icon and never hide one. The two state
 * methods swap the background and text colours between a blue active look and a white default
 * look.
 */
package nl.alvinor.socie.module.locations;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FontAwesomeHelper;

public class IconButton extends FrameLayout {
    public TextView nameTextView;
    public TextView leftIconTextView;
    public TextView rightIconTextView;
    public LinearLayout contentLayout;

    public IconButton(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.view_icon_button, this);

        nameTextView = findViewById(R.id.name_label);
        leftIconTextView = findViewById(R.id.left_icon_view);
        rightIconTextView = findViewById(R.id.right_icon_view);
        contentLayout = findViewById(R.id.content_layout);
    }

    /**
     * An empty or null name leaves the icon as it was, including any icon set earlier. The Fa
     * variants pass the name to FontAwesomeHelper, while setLeftIcon and setRightIcon show the
     * string as plain text.
     */
    public void setLeftIconFa(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            leftIconTextView.setVisibility(VISIBLE);
            FontAwesomeHelper.getInstance(getContext()).setIconFa(leftIconTextView, icon);
        }
    }

    public void setLeftIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            leftIconTextView.setVisibility(VISIBLE);
            leftIconTextView.setText(icon);
        }
    }

    public void setButtonName(CharSequence buttonName) {
        nameTextView.setText(buttonName);
    }

    public void setRightIconFa(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            rightIconTextView.setVisibility(VISIBLE);
            FontAwesomeHelper.getInstance(getContext()).setIconFa(rightIconTextView, icon);
        }
    }

    public void setRightIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            rightIconTextView.setVisibility(VISIBLE);
            rightIconTextView.setText(icon);
        }
    }

    /**
     * Only the right icon and the name change colour; the left icon keeps whatever colour it had.
     */
    public void setActiveState() {
        contentLayout.setBackgroundColor(getResources().getColor(R.color.btnPrimaryBlue));
        rightIconTextView.setTextColor(getResources().getColor(R.color.white));
        nameTextView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Undoes setActiveState, again leaving the colour of the left icon unchanged.
     */
    public void setDefaultState() {
        contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
        rightIconTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
        nameTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
    }
}
