/*
 * Custom view that shows an event's registration button and, for in-app registration, the member's
 * presence status. A caller passes event, group and membership to updateContents, which first puts
 * every child view back to a neutral gray state and then chooses a layout from the registration
 * type and its begin and end dates. The three objects are kept in fields because the click
 * handlers built there read them only when clicked. A click opens an external URL, shows a toast
 * or opens BottomSheetReportPresence, and dismissing the editable sheet notifies the
 * OnPresenceChangedListener.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.events.sheets.BottomSheetReportPresence;

import org.joda.time.DateTime;

public class ButtonPresence extends FrameLayout {

    // - Views - //
    private TextView textStatus;
    /**
     * Clickable container whose alpha, background and click listener are reset and then reassigned
     * on every updateContents call.
     */
    private View button;
    private TextView textButton;
    private TextView textStatusIcon;
    private View divider;
    private View dropdown;

    // - Event, group and membership - //
    private AppendedMembership membership;
    private Group group;
    /**
     * Set by updateContents; the click handlers read these fields at click time, so they always
     * act on the objects from the latest update.
     */
    private Event event;

    // - Listeners: presence changed - //
    private OnPresenceChangedListener onPresenceChangedListener;

    public ButtonPresence(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.button_presence, this);

        textStatus = findViewById(R.id.text_status);
        button = findViewById(R.id.button);
        textButton = findViewById(R.id.text_button);
        textStatusIcon = findViewById(R.id.text_status_icon);
        divider = findViewById(R.id.divider);
        dropdown = findViewById(R.id.dropdown);
    }

    /**
     * The caller must pass a non-null event, since its registration is read without a check.
     */
    public void updateContents(Event event, Group group, AppendedMembership membership) {
        this.event = event;
        this.group = group;
        this.membership = membership;

        // Clear all the existing contents
        textStatus.setText(null);
        // Resetting first matters when the view is reused for another event: each early return
        // below would otherwise leave the previous event's colour, label or click listener in
        // place.
        button.setAlpha(1f);
        button.setBackground(getResources().getDrawable(R.drawable.btn_secondary_gray));
        button.setOnClickListener(null);
        textButton.setVisibility(GONE);
        textStatusIcon.setText(null);
        divider.setVisibility(GONE);
        dropdown.setVisibility(GONE);

        // With no registration or no type the method returns here, leaving a gray button that does
        // nothing when tapped.
        Event.Registration registration = event.getRegistration();
        if (registration == null) {
            return;
        }
        String type = registration.getType();
        if (type == null) {
            return;
        }
        Long beginDate = registration.getBeginDate() != null ? registration.getBeginDate().getTime() : null;
        // A missing begin date becomes epoch 0, which is never after now, so the registration
        // counts as already open.
        DateTime registrationBeginDate = new DateTime(beginDate != null ? beginDate : 0);
        DateTime currentDateTime = DateTime.now();
        // A future begin date also returns with the neutral, non-clickable button.
        if (registrationBeginDate.isAfter(currentDateTime)) {
            // Registration hasn't started yet
            return;
        }
        Long endDate = registration.getEndDate() != null ? registration.getEndDate().getTime() : null;
        // A missing end date is replaced by Long.MAX_VALUE milliseconds, so the comparisons
        // against now below treat the registration as never closing.
        DateTime registrationEndDate = new DateTime(endDate != null ? endDate : Long.MAX_VALUE);

        // External URL
        if (type.equalsIgnoreCase("URL") && registrationEndDate.isAfter(currentDateTime)) {
            button.setOnClickListener(getOnRegisterButtonClickListener());
            // The event's own URL label is used when present, otherwise the generic register text.
            if (event.getRegistration().getUrlLabel() != null) {
                textButton.setText(event.getRegistration().getUrlLabel());
            } else {
                textButton.setText(R.string.event_register);
            }
            textButton.setVisibility(VISIBLE);
            textStatusIcon.setText(R.string.fa_external_link_alt);
            textStatusIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
        } else if (type.equalsIgnoreCase("APP")) { // In-app registration
            String membershipId = membership._id;
            // Without a membership id there is nothing to check, so the button stays in its reset
            // state.
            if (membershipId == null) {
                return;
            }
            // - User's registration status - //
            if (!EventHelper.canMembershipRegister(membershipId, event)) { // Grey out button + show `not possible` message
                button.setAlpha(0.5f);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRegistrationNotPossibleToast();
                    }
                });
            } else if (registrationEndDate.isBefore(currentDateTime)) { // Grey out button + show `registration closed` message
                button.setAlpha(0.5f);
                // The method reference fits OnClickListener because
                // showRegistrationClosedBottomSheet takes the clicked View.
                button.setOnClickListener(this::showRegistrationClosedBottomSheet);
            } else { // Normal button - open presence bottom sheet upon click
                button.setAlpha(1f);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReportPresenceBottomSheet();
                    }
                });
            }

            // - Presence status - //
            String presence = EventHelper.getUserPresenceStatus(group, membershipId);
            if (presence != null) {
                switch (presence) {
                    // Each known status sets its label, a coloured background, a white icon and
                    // shows the divider and dropdown; any other string, and null below, show the
                    // generic presence prompt with a caret instead.
                    case "PRESENT":
                        textStatus.setText(getContext().getString(R.string.event_present));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                        textStatusIcon.setText(getContext().getString(R.string.fa_check));
                        textStatusIcon.setTextColor(getResources().getColor(R.color.white));
                        divider.setVisibility(VISIBLE);
                        dropdown.setVisibility(VISIBLE);
                        break;
                    case "ABSENT":
                        textStatus.setText(getContext().getString(R.string.event_absent));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_primary_red));
                        textStatusIcon.setText(getContext().getString(R.string.fa_times));
                        textStatusIcon.setTextColor(getResources().getColor(R.color.white));
                        divider.setVisibility(VISIBLE);
                        dropdown.setVisibility(VISIBLE);
                        break;
                    case "MAYBE":
                        textStatus.setText(getContext().getString(R.string.event_maybe));
                        button.setBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                        textStatusIcon.setText(getContext().getString(R.string.fa_question));
                        textStatusIcon.setTextColor(getResources().getColor(R.color.white));
                        divider.setVisibility(VISIBLE);
                        dropdown.setVisibility(VISIBLE);
                        break;
                    default:
                        textButton.setText(R.string.events_presence);
                        textButton.setVisibility(VISIBLE);
                        textStatusIcon.setText(R.string.fa_caret_down);
                        textStatusIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
                }
            } else {
                textButton.setText(R.string.events_presence);
                textButton.setVisibility(VISIBLE);
                textStatusIcon.setText(R.string.fa_caret_down);
                textStatusIcon.setTextColor(getResources().getColor(R.color.txtSecondary));
            }
        }
    }

    // Open external registration page
    private View.OnClickListener getOnRegisterButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionHelper.openUrlExternal(getContext(), event.getRegistration().getUrl(), "CALENDAR_REGISTRATION_EXTERNAL", "event_id", event.get_id());
            }
        };
    }

    /**
     * A new sheet is built on each tap; the dismiss listener calls onChange whether or not the
     * presence was changed, and is skipped when no listener is set.
     */
    private void showReportPresenceBottomSheet() {
        BottomSheetReportPresence bottomSheet = new BottomSheetReportPresence(getContext());
        bottomSheet.updateContents(event, group, membership);
        bottomSheet.show();
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onPresenceChangedListener != null)
                    onPresenceChangedListener.onChange();
            }
        });
    }

    private void showRegistrationClosedToast() {
        Context context = getContext();
        ToastHelper.showSocieToast(context, context.getString(R.string.event_registration_closed));
    }

    /**
     * The sheet opens with false as its fourth argument only when all three fields are set and a
     * presence status exists; that sheet gets no dismiss listener, so onChange is not called from
     * here.
     */
    private void showRegistrationClosedBottomSheet(View v) {
        if (event != null && membership != null && group != null && EventHelper.getUserPresenceStatus(group, membership._id) != null) {
            // User presence is set to one of the statuses - open Bottom Sheet in view mode
            BottomSheetReportPresence bottomSheet = new BottomSheetReportPresence(getContext());
            bottomSheet.updateContents(event, group, membership, false);
            bottomSheet.show();
        } else {
            showRegistrationClosedToast(); // Show normal toast + don't open Bottom Sheet
        }
    }

    private void showRegistrationNotPossibleToast() {
        Context context = getContext();
        ToastHelper.showSocieToast(context, context.getString(R.string.event_registration_not_possible));
    }

    /**
     * Only one listener is kept; setting another replaces it, and passing null stops the
     * notifications.
     */
    public void setOnPresenceChangedListener(OnPresenceChangedListener onPresenceChangedListener) {
        this.onPresenceChangedListener = onPresenceChangedListener;
    }

    /**
     * Called each time the editable presence sheet is dismissed.
     */
    public interface OnPresenceChangedListener{
        void onChange();
    }
}
