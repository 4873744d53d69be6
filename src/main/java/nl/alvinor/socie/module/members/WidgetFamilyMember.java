/*
 * Shows one family member's avatar and first name, and opens that member's profile on tap unless
 * it is the viewer's own membership. setMembership fills the views, and setMeMembership supplies
 * the membership to compare against.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.CommunityMembershipResponse;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetFamilyMember extends FrameLayout {

    private final WidgetAvatar avatarWidget;
    private final TextView nameText;
    private AppendedMembership membership;

    private CommunityMembershipResponse meMembership;

    public WidgetFamilyMember(Context context) {
        this(context, null);
    }

    public WidgetFamilyMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_family_member, this);

        avatarWidget = findViewById(R.id.avatar_widget);
        nameText = findViewById(R.id.name_text);

        avatarWidget.setBorderRadiusRounded();

        setupClickListener();
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateAvatar();
        updateName();
    }

    private void setupClickListener() {
        this.setOnClickListener(view -> {
            // Memberships are compared by _id through Objects.equals. meMembership is read
            // whenever membership is non-null, so setMeMembership must be called before the user
            // can tap. A null membership shows the already-displayed toast.
            if (membership != null && !Objects.equals(membership._id, meMembership._id)) {
                MembershipHelper.openMembership(getContext(), membership);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.members_profile_already_displayed);
            }
        });
    }

    public void setMeMembership(CommunityMembershipResponse meMembership) {
        this.meMembership = meMembership;
    }

    /**
     * Reads membership without a null check, so it only runs from setMembership with a non-null
     * value. Placeholder letters are set before the image URL.
     */
    private void updateAvatar() {
        avatarWidget.setPlaceholderText(membership.avatarLetters);

        String imageUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
        avatarWidget.setImageURI(imageUrl);
    }

    private void updateName() {
        nameText.setText(membership.firstName);
    }
}
