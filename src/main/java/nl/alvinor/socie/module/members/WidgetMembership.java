/*
 * The base row that shows an avatar, full name and sub label for an AppendedMembership and opens
 * the profile on tap. setMembership runs the avatar, name and sub-label updates in that order.
 * Subclasses override updateSubLabel and must have their own data in place before calling
 * setMembership.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetMembership extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar avatarWidget;
    private final TextView nameText;
    protected final TextView subLabelText;

    protected AppendedMembership membership;

    public WidgetMembership(Context context) {
        this(context, null);
    }

    public WidgetMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_membership, this);

        avatarWidget = findViewById(R.id.avatar_widget);
        nameText = findViewById(R.id.name_text);
        subLabelText = findViewById(R.id.sub_label_text);

        avatarWidget.setBorderRadiusRounded();
    }

    public AppendedMembership getMembership() {
        return membership;
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateAvatar();
        updateName();
        updateSubLabel();
    }

    public void setTextColor(int color) {
        nameText.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        nameText.setTypeface(typeface);
    }

    @Override
    public void onClick(View view) {
        // A null or hidden membership shows a toast instead of opening the profile. A visible one
        // opens the profile and hides the keyboard.
        if (this.membership != null && this.membership.isVisible)
        {
            MembershipHelper.openMembership(getContext(), membership);
            Util.hideKeyboard(WidgetMembership.this);
        } else {
            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.members_profile_hidden));
        }
    }

    private void updateAvatar() {
        // Resetting to no image and "?" first keeps a reused row from showing the previous
        // member's avatar, and a null membership leaves it at "?".
        avatarWidget.removeImage();
        avatarWidget.setPlaceholderText("?");

        if (membership == null) return;

        avatarWidget.setPlaceholderText(membership.avatarLetters);

        String imageUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
        avatarWidget.setImageURI(imageUrl);
    }

    private void updateName() {
        nameText.setText(MembershipHelper.getFullName(getContext(), membership));
    }

    protected void updateSubLabel() {
        // Clears the label first, then shows the hidden-profile notice for a null or hidden
        // membership. Subclasses call this and then fill in the label only if it is still empty.
        subLabelText.setVisibility(GONE);
        subLabelText.setText(null);

        if (membership == null || !membership.isVisible) {
            subLabelText.setVisibility(VISIBLE);
            subLabelText.setText(R.string.members_profile_hidden);
        }
    }

    public void setFrescoRoundedAvatars() {
        // post defers the call until after layout so that getWidth returns the measured width. For
        // a view 96 px wide the radius is 48, which gives a circle when the view is square.
        post(() -> avatarWidget.setRoundedCornerRadius(getWidth() * 0.5f));
    }

    public void setNameText(CharSequence text){
        // Empty or null text hides the name view instead of leaving a blank line.
        nameText.setText(text);
        if(TextUtils.isEmpty(text))
            nameText.setVisibility(GONE);
        else
            nameText.setVisibility(VISIBLE);

    }

    public void setSubLabelText(CharSequence text){
        subLabelText.setText(text);
        if(TextUtils.isEmpty(text))
            subLabelText.setVisibility(GONE);
        else
            subLabelText.setVisibility(VISIBLE);
    }
}
