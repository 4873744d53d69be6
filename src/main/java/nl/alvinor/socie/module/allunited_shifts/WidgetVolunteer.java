/*
 * Renders one volunteer slot of a shift as a row with an avatar, a name, a released marker and an
 * action button. Callers pass a module id, the shift and an optional volunteer to updateContents,
 * which stores them and refreshes each sub-view in turn. A null volunteer stands for an empty
 * slot. setShowReleased has to be called before updateContents to have any effect, because the
 * flag is only read during that refresh. The action button opens BottomSheetRegisterShift, either
 * to register or with the TAKE_OVER action, by comparing the row's slot with the current user's
 * own volunteer entry from DataController.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

import org.joda.time.DateTime;

public class WidgetVolunteer extends FrameLayout {

    /**
     * The click listeners below read these fields when they fire, not when they are created, so a
     * later updateContents call changes what an earlier listener acts on.
     */
    private String moduleId;
    private AllUnitedShift allUnitedShift;
    private AllUnitedShiftVolunteer volunteer;
    /**
     * Off by default; it gates both the released marker and the take-over and take-back buttons.
     */
    private boolean showReleased = false;

    private WidgetAvatar widgetAvatar;
    private TextView textName;
    private TextView releasedIcon;
    private TextView buttonRegister;

    public WidgetVolunteer(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here, so both paths inflate the same layout, cache
     * the same child views and end with an avatar corner radius of 19.
     */
    public WidgetVolunteer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_volunteer, this);

        widgetAvatar = findViewById(R.id.widget_avatar);
        textName = findViewById(R.id.text_name);
        releasedIcon = findViewById(R.id.released_icon);
        buttonRegister = findViewById(R.id.button_register);

        widgetAvatar.setBorderRadius(19);
    }

    public void setShowReleased(boolean showReleased) {
        this.showReleased = showReleased;
    }

    /**
     * Each sub-update first resets its view to a default, so refreshing the widget for a different
     * volunteer leaves no stale text, image, listener or button behind.
     */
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
     * Placeholder and image are cleared first and stay cleared for an empty slot; otherwise the
     * letters are set before the image URL is loaded.
     */
    private void updateAvatar() {
        widgetAvatar.setPlaceholderText(null);
        widgetAvatar.removeImage();

        if (volunteer != null) {
            String avatarLetters = MembershipHelper.getAvatarLetters(volunteer.appendedMembership);
            widgetAvatar.setPlaceholderText(avatarLetters);

            String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), volunteer.appendedMembership, true);
            widgetAvatar.setImageURI(avatarUrl);
        }
    }

    /**
     * Defaults to the "open" text in secondary colour and regular weight for an empty slot; a
     * filled slot switches to the full name in primary colour.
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

            // Only the current user's own row gets medium weight, matched by membership id
            // ignoring case; the null check on appendedMembership comes first so the comparison is
            // skipped without a membership.
            if (volunteer.appendedMembership != null && DataController.getInstance().getMeMembership().get_id().equalsIgnoreCase(volunteer.appendedMembership._id)) {
                textName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
        }
    }

    /**
     * Clearing the listener first means a slot without a membership becomes non-clickable instead
     * of keeping an earlier target.
     */
    private void updateClickListener() {
        setOnClickListener(null);

        if (volunteer != null && volunteer.appendedMembership != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MembershipHelper.openMembership(getContext(), volunteer.appendedMembership);
                }
            });
        }
    }

    /**
     * The marker shows only when showReleased is on and the volunteer is released; in every other
     * case it stays hidden.
     */
    private void updateReleased() {
        releasedIcon.setVisibility(GONE);

        if (showReleased) {
            if (volunteer != null && volunteer.isReleased()) {
                releasedIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Hidden by default, and it stays hidden when the shift has no begin time, has already begun
     * or has registration closed.
     */
    private void updateRegisterButton() {
        buttonRegister.setVisibility(GONE);

        DateTime beginDateTime = allUnitedShift.getBeginDateTime();

        if (beginDateTime == null) {
            return;
        }

        if (beginDateTime.isAfterNow() && allUnitedShift.isRegistrationOpen) {
            Membership meMembership = DataController.getInstance().getMeMembership();
            // This is the current user's own entry on the shift, which may be a different
            // volunteer from the one shown in this row.
            AllUnitedShiftVolunteer shiftVolunteerForMembership = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, meMembership);

            boolean isVolunteer = shiftVolunteerForMembership != null;
            // Also requires at least one open spot; when it is true, the open-slot branch below
            // shows the register button.
            boolean canRegister = beginDateTime.isAfterNow() && shiftVolunteerForMembership == null && ShiftHelper.getOpenSpots(allUnitedShift) > 0;

            // When the user already volunteers, only their own released slot, matched by external
            // reference ignoring case and shown only if showReleased is on, gets a gray take-back
            // button; every other row has none.
            if (isVolunteer) {
                if (showReleased && volunteer != null && volunteer.isReleased() && volunteer.getExternalReference().equalsIgnoreCase(shiftVolunteerForMembership.getExternalReference())) {
                    buttonRegister.setVisibility(VISIBLE);
                    buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
                    buttonRegister.setText(getResources().getString(R.string.common_take_back));
                    buttonRegister.setTextColor(getResources().getColor(R.color.txtPrimary));
                    buttonRegister.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Take back reuses the TAKE_OVER action with this row's volunteer, the
                            // same call as taking over someone else's slot.
                            new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.TAKE_OVER, volunteer).show();
                        }
                    });
                } else {
                    buttonRegister.setVisibility(GONE);
                }
            } else {
                // When the user is not on the shift, someone else's released slot shows a blue
                // take-over button if showReleased is on; otherwise only an empty slot can offer
                // registration.
                if (showReleased && volunteer != null && volunteer.isReleased()) {
                    buttonRegister.setVisibility(VISIBLE);
                    buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_primary_blue));
                    buttonRegister.setText(getResources().getString(R.string.common_take_over));
                    buttonRegister.setTextColor(getResources().getColor(R.color.white));
                    buttonRegister.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.TAKE_OVER, volunteer).show();
                        }
                    });
                } else {
                    // Register button appears on an empty slot only when getCountOpen() is
                    // positive and canRegister is true; with canRegister false it stays hidden.
                    if (volunteer == null && allUnitedShift.getCountOpen() > 0 && canRegister) {
                        buttonRegister.setVisibility(VISIBLE);
                        buttonRegister.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
                        buttonRegister.setText(getResources().getString(R.string.common_register));
                        buttonRegister.setTextColor(getResources().getColor(R.color.txtPrimary));
                        buttonRegister.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Registration passes no volunteer, unlike the two take-over
                                // paths.
                                new BottomSheetRegisterShift(getContext(), moduleId, allUnitedShift, BottomSheetRegisterShift.Action.REGISTER).show();
                            }
                        });
                    }
                }
            }
        }
    }
}
