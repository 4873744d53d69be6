/*
 * Settings row with a switch for push notifications in the current community, initialised from the
 * cached membership preferences. A toggle disables the switch, sends the new push flag together
 * with the cached reminder flag, and calls an optional outside listener at once. When the update
 * succeeds, the notifications module is marked for reload and the membership is fetched again. The
 * switch is re-enabled only when that fetch answers. DataController must hold a community and a
 * membership with preferences when the view is built and when it is toggled.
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

public class NotificationSettingGlobalView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

    private final SwitchMaterial enabledSwitch;
    /**
     * Outside listener, called right after the request is sent, before the server confirms.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public NotificationSettingGlobalView(Context context) {
        this(context, null);
    }

    public NotificationSettingGlobalView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.switch_text_view, this);

        setBackgroundColor(getResources().getColor(R.color.white));
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(padding, padding, padding, padding);

        // Used only in the description; the title is a fixed string.
        String communityName = DataController.getInstance().getCommunity().getName();
        String title = context.getString(R.string.notifications_settings_name);

        TextView titleTextView = findViewById(R.id.title_text_view);
        titleTextView.setText(title);
        titleTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        TextView descriptionTextView = findViewById(R.id.description_text_view);
        descriptionTextView.setText(context.getString(R.string.notifications_settings_sub, communityName));
        descriptionTextView.setVisibility(VISIBLE);

        Membership meMembership = DataController.getInstance().getMeMembership();
        // A null membership from DataController would throw here during construction.
        boolean enabled = meMembership.getPreferences().isPushEnabled();

        enabledSwitch = findViewById(R.id.enabled_switch);
        // Checked before the listener is attached, so the initial value sends no request.
        enabledSwitch.setChecked(enabled);
        enabledSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Disabled while the update and the following reload are in flight, which keeps a second
        // toggle from racing the first.
        buttonView.setEnabled(false);

        OnPushEnabledUpdatedListener onPushEnabledUpdatedListener = new OnPushEnabledUpdatedListener(buttonView.getContext());
        // The reminder flag is read from the cached membership and sent back unchanged, so only
        // the push setting changes on the server.
        new VolleyFeedLoader(onPushEnabledUpdatedListener, buttonView.getContext()).updateMembershipPreferences(isChecked, DataController.getInstance().getMeMembership().getPreferences().isEventsRegisterReminderDisabled());

        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    private final class OnPushEnabledUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private final Context context;

        private OnPushEnabledUpdatedListener(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onResponse(Object response) {
            // Fetches the membership again; the switch stays disabled until this fetch answers.
            updateMeMembership();

            // Have the notifications module reload
            DataController.getInstance().setModuleTypeToUpdate("NOTIFICATIONS");
        }

        private void updateMeMembership() {
            // The listener is built with the view's context and the loader with the context stored
            // from the switch.
            OnMeMembershipLoadedListener onMeMembershipLoadedListener = new OnMeMembershipLoadedListener(NotificationSettingGlobalView.this.getContext());
            new VolleyFeedLoader(onMeMembershipLoadedListener, context).getMeMembership();
        }
    }

    private final class OnMeMembershipLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Membership> {

        private OnMeMembershipLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Membership response) {
            // Re-enables the same switch that onCheckedChanged disabled through buttonView.
            enabledSwitch.setEnabled(true);
        }
    }
}
