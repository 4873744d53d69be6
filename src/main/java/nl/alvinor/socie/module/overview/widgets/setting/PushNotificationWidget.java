/*
 * Settings card that asks the user to turn on push notifications. Ignoring stores the current time
 * under a key for the current membership and calls OverviewFragment.updateWidgets. Enabling starts
 * a chain of two VolleyFeedLoader requests: first the membership preferences are updated, then, in
 * that request's onResponse, the current membership is fetched again. Only when that second
 * response arrives is OverviewFragment.updateWidgets called.
 */
package nl.alvinor.socie.module.overview.widgets.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.module.overview.OverviewFragment;
import nl.alvinor.socie.widget.item.GenericItemSettingsWidget;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

public class PushNotificationWidget extends GenericItemSettingsWidget {

    public PushNotificationWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initIconTextView(IconTextView iconTextView) {
        iconTextView.setIconText(R.string.fa_bell);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtBlue));

        iconTextView.setTitleText(R.string.overview_notification_title);
        // The message string takes the app name as its format argument.
        iconTextView.setDescriptionText(getContext().getString(R.string.overview_notification_message, getContext().getString(R.string.app_name)));
    }

    @Override
    public void initPrimaryButton(TextView primaryButton) {
        primaryButton.setText(R.string.overview_notification_enable);
        primaryButton.setOnClickListener(new OnEnableButtonClickListener());

    }

    @Override
    public void initIgnoreButton(TextView ignoreButton) {
        ignoreButton.setOnClickListener(new OnIgnoreButtonClickListener());
    }

    private class OnIgnoreButtonClickListener implements View.OnClickListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View view) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor edit = prefs.edit();
            // Key is the membership id plus a fixed suffix, distinct from the notification
            // settings card's key.
            edit.putLong(DataController.getInstance().getMeMembership().get_id() + "_notification_prompted", DateTime.now().getMillis());
            edit.apply();
            OverviewFragment.updateWidgets(getContext());
        }

    }

    private class OnEnableButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // A new listener and loader are made on each click, so repeated clicks start
            // independent request chains.
            OnPushEnabledListener listener = new OnPushEnabledListener();
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            // This path does not write the prompt key; what the card shows afterwards comes from
            // the refreshed membership instead.
            loader.updateMembershipPreferences(true, false);

        }

    }

    private class OnPushEnabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private OnPushEnabledListener() {
            // The base listener is built with the card's context, taken from the outer widget.
            super(PushNotificationWidget.this.getContext());
        }

        @Override
        public void onResponse(Object response) {

            // Runs only after the preference update has responded; it reloads the current
            // membership, presumably so local data reflects the change before the widgets are
            // updated.
            OnMembershipPreferencesUpdatedListener listener = new OnMembershipPreferencesUpdatedListener();
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, PushNotificationWidget.this.getContext());
            loader.getMeMembership();

        }

    }

    private final class OnMembershipPreferencesUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        private OnMembershipPreferencesUpdatedListener() {
            super(PushNotificationWidget.this.getContext());
        }

        @Override
        public void onResponse(Object response) {
            // Last step of the enable chain: the widgets are updated only once the membership
            // reload has responded.
            OverviewFragment.updateWidgets(PushNotificationWidget.this.getContext());
        }

    }

}
