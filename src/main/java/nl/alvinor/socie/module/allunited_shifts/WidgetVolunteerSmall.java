/*
 * Compact, avatar-only view of one shift slot. updateContents stores the shift and the optional
 * volunteer, then restyles the avatar and toggles the released marker. A filled slot shows the
 * member's letters and image on gray with a plain border. An empty slot shows a "+" on a
 * translucent green circle with a dashed green border. That empty style changes to gray, dashed
 * and blank when the current user already volunteers on the shift.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetVolunteerSmall extends FrameLayout {

    private AllUnitedShift allUnitedShift;
    private AllUnitedShiftVolunteer volunteer;

    private WidgetAvatar widgetAvatar;
    private TextView releasedIcon;

    /**
     * Delegates to the two-argument constructor for the superclass setup, then inflates the layout
     * and caches the avatar and marker views.
     */
    public WidgetVolunteerSmall(Context context) {
        this(context, null);
        inflate(context, R.layout.widget_volunteer_small, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        releasedIcon = findViewById(R.id.released_icon);
    }

    public WidgetVolunteerSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateContents(AllUnitedShift allUnitedShift, AllUnitedShiftVolunteer volunteer) {
        this.allUnitedShift = allUnitedShift;
        this.volunteer = volunteer;

        updateAvatar();
        updateReleased();
    }

    /**
     * Empty-slot styling is applied first and overridden when the slot has a membership, so every
     * call fully restyles the avatar.
     */
    private void updateAvatar() {
        widgetAvatar.setPlaceholderText("+");
        widgetAvatar.removeImage();

        int btnPrimaryGreenColor = getResources().getColor(R.color.btnPrimaryGreen);
        // The fractions are scaled to 0..255 before being passed: 0.23 × 255 = 58.65 rounds to 59
        // for the fill, and 0.38 × 255 = 96.9 rounds to 97 for the "+" text.
        int btnPrimaryGreenTransparentColor = ColorHelper.applyAlpha(btnPrimaryGreenColor, Math.round(0.23f * 255));
        int btnPrimaryGreenDarkerColor = ColorHelper.applyAlpha(btnPrimaryGreenColor, Math.round(0.38f * 255));
        widgetAvatar.setBackgroundColor(btnPrimaryGreenTransparentColor);
        widgetAvatar.setPlaceholderTextColor(btnPrimaryGreenDarkerColor);
        widgetAvatar.setBorder(getResources().getDrawable(R.drawable.border_green_dashed));

        if (volunteer != null && volunteer.appendedMembership != null) {
            widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
            widgetAvatar.setPlaceholderTextColor(getResources().getColor(R.color.txtSecondary));
            widgetAvatar.setBorder(getResources().getDrawable(R.drawable.border));

            String avatarLetters = MembershipHelper.getAvatarLetters(volunteer.appendedMembership);
            widgetAvatar.setPlaceholderText(avatarLetters);

            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), volunteer.appendedMembership, true);
            widgetAvatar.setImageURI(avatarUrl);
        } else {
            Membership meMembership = DataController.getInstance().getMeMembership();
            // A null shift counts as not volunteering, so the green "+" styling stays.
            boolean isVolunteer = allUnitedShift != null && ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, meMembership) != null;

            if (isVolunteer) {
                widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
                widgetAvatar.setPlaceholderText(null);
                widgetAvatar.setBorder(ContextCompat.getDrawable(getContext(), R.drawable.border_gray_dashed));
            }
        }

        // Set unconditionally at the end, so both filled and empty styles get radius 16.
        widgetAvatar.setBorderRadius(16);
    }

    /**
     * Unlike WidgetVolunteer there is no showReleased switch: any released volunteer shows the
     * marker.
     */
    private void updateReleased() {
        releasedIcon.setVisibility(GONE);

        if (volunteer != null && volunteer.isReleased()) {
            releasedIcon.setVisibility(VISIBLE);
        }
    }
}
