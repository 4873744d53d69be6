/*
 * Draws one volunteer slot of a shift: an avatar, a name, a released marker and an optional action
 * button, where a null volunteer stands for an open slot. updateContents stores the module id, the
 * shift and the volunteer, then refreshes the avatar, name, click target, marker and button.
 * setShowReleased must be called before it, because the marker and the take-over and take-back
 * buttons read that flag. The button opens a registration bottom sheet for this shift.
 */
package nl.alvinor.socie.module.allunited_shifts.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.BottomSheetRegisterShift;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.DateTime;

public class WidgetVolunteer extends FrameLayout {

    private String moduleId;
    private AllUnitedShift allUnitedShift;
    private AllUnitedShiftVolunteer volunteer;
    /**
     * Off by default, so released entries look like ordinary ones unless the owner switches it on.
     */
    private boolean showReleased;

    private final WidgetAvatar widgetAvatar;
    private final TextView textName;
    private final TextView releasedIcon;
    private final TextView buttonRegister;

    public WidgetVolunteer(@NonNull Context context) {
        this(context, null);
    }

    public WidgetVolunteer(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_volunteer, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textName = findViewById(R.id.text_name);
        releasedIcon = findViewById(R.id.released_icon);
        buttonRegister = findViewById(R.id.button_register);

        widgetAvatar.setBorderRadiusRounded();
    }

    public void setShowReleased(boolean showReleased) {
        this.showReleased = showReleased;
    }

    public void updateContents(String moduleId, AllUnitedShift allUnitedShift, AllUnitedShiftVolunteer volunteer) {
        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;
        this.volunteer = volunteer;

        updateAvatar();
        updateName();
        updateClickListener();
        updateReleased();
        updateRegisterButton();
    }

    /**
     * Cleared first so a reused view does not keep the previous member's letters or picture; an
     * open slot ends with an empty avatar.
     */
    private void updateAvatar() {
        widgetAvatar.setPlaceholderText(null);
        widgetAvatar.removeImage();

        if (volunteer != null) {
            String placeholder = MembershipHelper.getAvatarLetters(volunteer.appendedMembership);
            widgetAvatar.setPlaceholderText(placeholder);

            String imageUrl = MembershipHelper.getAvatarUrl(getContext(), volunteer.appendedMembership, true);
            widgetAvatar.setImageURI(imageUrl);
        }
    }

    /**
     * The defaults describe an open slot: the common open text, in the secondary colour and
     * regular weight. A filled slot gets the member's full name in the primary colour, and medium
     * weight when its membership id equals the logged-in member's, compared ignoring case.
     */
    private void updateName() {
        Context context = getContext();
        textName.setText(R.string.common_open);
        textName.setTextColor(context.getResources().getColor(R.color.txtSecondary));

        textName.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));

        if (volunteer != null) {
            String fullName = MembershipHelper.getFullName(getContext(), volunteer.appendedMembership);

            textName.setText(fullName);
            textName.setTextColor(context.getResources().getColor(R.color.txtPrimary));

            if (volunteer.appendedMembership != null) {
                Membership myMembership = DataController.getInstance().getMeMembership();

                if (myMembership != null &&
                        myMembership.get_id().equalsIgnoreCase(volunteer.appendedMembership._id)) {
                    textName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                }
            }
        }
    }

    private void updateClickListener() {
        // Cleared first; only a slot that has a membership gets a listener, and that listener
        // opens that membership.
        setOnClickListener(null);
        if (volunteer != null && volunteer.appendedMembership != null) {
            setOnClickListener(v -> {
                MembershipHelper.openMembership(getContext(), volunteer.appendedMembership);
            });
        }
    }

    /**
     * The marker shows only when showReleased is on and the slot holds a released volunteer.
     */
    private void updateReleased() {
        releasedIcon.setVisibility(View.GONE);

        if (showReleased && volunteer != null) {
            if (volunteer.isReleased()) {
                releasedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The button stays hidden unless the shift has a begin time in the future and
     * isRegistrationOpen is set. The logged-in member's own entry then decides the case. A
     * registered member sees take back only on a released row whose external reference matches
     * their own, compared ignoring case. An unregistered member sees take over on any released row
     * when showReleased is on, or register on an empty row while open spots remain.
     */
    private void updateRegisterButton() {
        buttonRegister.setVisibility(View.GONE);

        DateTime beginDateTime = allUnitedShift.getBeginDateTime();

        if (beginDateTime == null) {
            return;
        }

        if (!(beginDateTime.isAfterNow() && allUnitedShift.isRegistrationOpen)) {
            return;
        }

        Membership myMembership = DataController.getInstance().getMeMembership();
        AllUnitedShiftVolunteer loggedInVolunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, myMembership);
        boolean hasRegistered = loggedInVolunteer != null;
        // Two counts must both be above zero: getOpenSpots from the helper here, and getCountOpen
        // in the register check below. For example, an unregistered member looking at an empty row
        // where both counts are 2 gets the register button.
        boolean registrationAllowed = beginDateTime.isAfterNow() && !hasRegistered && ShiftHelper.getOpenSpots(allUnitedShift) > 0;

        if (hasRegistered) {
            if (showReleased && volunteer != null && volunteer.isReleased() &&
                    StringHelper.equalsIgnoreCase(volunteer.getExternalReference(), loggedInVolunteer.getExternalReference())) {
                // Show take back button
                buttonRegister.setVisibility(View.VISIBLE);
                buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
                buttonRegister.setText(getResources().getString(R.string.common_take_back));
                buttonRegister.setTextColor(getResources().getColor(R.color.txtPrimary));
                // Opens the bottom sheet with the TAKE_OVER action and this row's volunteer, the
                // same call the take-over button makes.
                buttonRegister.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.TAKE_OVER, volunteer).show();
                    }
                });
                return;
            }
            // Dont show register button
            buttonRegister.setVisibility(View.GONE);
        } else {
            if (showReleased && volunteer != null && volunteer.isReleased()) {
                // Show take over button
                buttonRegister.setVisibility(View.VISIBLE);
                buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_primary_blue));
                buttonRegister.setText(getResources().getString(R.string.common_take_over));
                buttonRegister.setTextColor(getResources().getColor(R.color.white));
                buttonRegister.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.TAKE_OVER, volunteer).show();
                    }
                });
                return;
            }

            // Reached only when the member has no entry and the row is not a released one being
            // shown; a filled row that falls through keeps the button hidden.
            if (volunteer == null && allUnitedShift.getCountOpen() > 0 && registrationAllowed) {
                // Show register button
                buttonRegister.setVisibility(View.VISIBLE);
                buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
                buttonRegister.setText(getResources().getString(R.string.common_register));
                buttonRegister.setTextColor(getResources().getColor(R.color.txtPrimary));
                buttonRegister.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.REGISTER).show();
                    }
                });
                return;
            }
        }
    }
}
