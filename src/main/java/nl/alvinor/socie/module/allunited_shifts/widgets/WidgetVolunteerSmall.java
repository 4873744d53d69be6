/*
 * Draws a small round avatar and a released marker for one volunteer slot of a shift.
 * updateContents stores the shift and the volunteer, then styles the avatar and the marker. An
 * empty slot starts as a green dashed "+" circle and turns gray with no text when the logged-in
 * member already has an entry on the shift. A filled slot shows the member's letters and picture
 * on gray.
 */
package nl.alvinor.socie.module.allunited_shifts.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetVolunteerSmall extends FrameLayout {

    private AllUnitedShift allUnitedShift;
    private AllUnitedShiftVolunteer volunteer;

    private WidgetAvatar widgetAvatar;
    private TextView releasedIcon;

    public WidgetVolunteerSmall(@NonNull Context context) {
        this(context, null);
    }

    public WidgetVolunteerSmall(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_volunteer_small, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        releasedIcon = findViewById(R.id.released_icon);
    }

    public void updateContents(AllUnitedShift allUnitedShift, AllUnitedShiftVolunteer volunteer) {
        this.allUnitedShift = allUnitedShift;
        this.volunteer = volunteer;

        updateAvatar();
        updateReleased();
    }

    private void updateAvatar() {
        // The open-slot styling is applied first and overwritten below for the other cases, so
        // every rebind starts from the same state.
        widgetAvatar.setPlaceholderText("+");
        widgetAvatar.removeImage();

        // Open
        int color = getResources().getColor(R.color.btnPrimaryGreen);
        // Both alphas are applied to the same green: Math.round gives 59 for the background and 97
        // for the text, and applyAlpha receives those values as they are.
        int backgroundColor = ColorHelper.applyAlpha(color, Math.round(58.65F));
        int textColor = ColorHelper.applyAlpha(color, Math.round(96.9F));
        widgetAvatar.setBackgroundColor(backgroundColor);
        widgetAvatar.setPlaceholderTextColor(textColor);
        widgetAvatar.setBorder(getResources().getDrawable(R.drawable.border_green_dashed));

        if (volunteer != null) {
            widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
            widgetAvatar.setPlaceholderTextColor(getResources().getColor(R.color.txtSecondary));
            widgetAvatar.setBorder(getResources().getDrawable(R.drawable.border));

            String placeholder = MembershipHelper.getAvatarLetters(volunteer.appendedMembership);
            widgetAvatar.setPlaceholderText(placeholder);

            String imageUrl = MembershipHelper.getAvatarUrl(getContext(), volunteer.appendedMembership, true);
            widgetAvatar.setImageURI(imageUrl);
        } else {
            // Allowed to register
            Membership myMembership = DataController.getInstance().getMeMembership();

            // Without a shift, the empty slot keeps the green open look.
            if (allUnitedShift != null) {
                AllUnitedShiftVolunteer myVolunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, myMembership);
                if (myVolunteer != null) {
                    // Taken by you
                    widgetAvatar.setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
                    // Only the background, text and border change here; the placeholder colour
                    // keeps its green value.
                    widgetAvatar.setPlaceholderText(null);
                    widgetAvatar.setBorder(ContextCompat.getDrawable(getContext(), R.drawable.border_gray_dashed));
                }
            }
        }

        // Applied last, after all border and colour changes, in every case.
        widgetAvatar.setBorderRadiusRounded();
    }

    private void updateReleased() {
        // Hidden first, so only a filled, released slot shows the marker; unlike the larger
        // volunteer widget, there is no showReleased switch here.
        releasedIcon.setVisibility(View.GONE);

        if (volunteer != null) {
            if (volunteer.isReleased()) {
                releasedIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
