/*
 * Settings row with a switch for event registration reminders. It starts checked when the cached
 * membership preferences do not mark the reminder as disabled. A toggle disables the switch, sends
 * both preference flags to the server, and calls an optional outside listener at once. When the
 * update succeeds, the notifications module is marked for reload and the membership is fetched
 * again; only that fetch's answer re-enables the switch. DataController.getMeMembership() and its
 * preferences must be non-null both at construction and on every toggle.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.util.Util;

public class NotificationSettingEventReminderView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private final SwitchMaterial enabledSwitch;
    /**
     * Called right after the request is sent, before the server answers.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public NotificationSettingEventReminderView(Context context) {
        this(context, null);
    }

    public NotificationSettingEventReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        setBackgroundColor(getResources().getColor(R.color.white));
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(padding, padding, padding, padding);

        String title = context.getString(Util.getEventString(getContext(), R.string.events_reminder_setting_title, R.string.events_reminder_setting_title_scipio));

        TextView titleTextView = findViewById(R.id.title_text_view);
        titleTextView.setText(title);
        titleTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        TextView descriptionTextView = findViewById(R.id.description_text_view);
        descriptionTextView.setText(context.getString(R.string.events_reminder_setting_description));
        descriptionTextView.setVisibility(VISIBLE);

        // Stored as "disabled" while the switch shows "enabled"; for example, a stored true leaves
        // the switch unchecked.
        boolean eventsRegisterReminderDisabled = DataController.getInstance().getMeMembership().getPreferences()
                .isEventsRegisterReminderDisabled();

        enabledSwitch = findViewById(R.id.enabled_switch);
        // Set before the listener is attached, so the initial state does not fire onCheckedChanged
        // and send a request.
        enabledSwitch.setChecked(!eventsRegisterReminderDisabled);
        enabledSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stays disabled until the membership reload answers, which blocks further toggles while
        // requests are in flight.
        buttonView.setEnabled(false);

        OnEventsRegisterReminderDisabledUpdatedListener onEventsRegisterReminderDisabledUpdatedListener = new OnEventsRegisterReminderDisabledUpdatedListener(buttonView.getContext());
        // The push flag is read from the cached membership and sent back unchanged, so only the
        // reminder changes on the server.
        new VolleyFeedLoader(onEventsRegisterReminderDisabledUpdatedListener, buttonView.getContext()).updateMembershipPreferences(DataController.getInstance().getMeMembership().getPreferences().isPushEnabled(), !isChecked);

        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    private final class OnEventsRegisterReminderDisabledUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private final Context context;

        private OnEventsRegisterReminderDisabledUpdatedListener(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onResponse(Object response) {
            // Starts the second request in the chain; only its response turns the switch back on.
            updateMeMembership();

            // Have the notifications module reload
            DataController.getInstance().setModuleTypeToUpdate("NOTIFICATIONS");
        }

        private void updateMeMembership() {
            OnMeMembershipLoadedListener onMeMembershipLoadedListener = new OnMeMembershipLoadedListener(NotificationSettingEventReminderView.this.getContext());
            new VolleyFeedLoader(onMeMembershipLoadedListener, context).getMeMembership();
        }
    }

    private final class OnMeMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {

        private OnMeMembershipLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Membership response) {
            // Re-enables through the field, which is the same switch that onCheckedChanged
            // disabled through buttonView.
            enabledSwitch.setEnabled(true);
        }
    }
}
