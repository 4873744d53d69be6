/*
 * Settings card that points the user to the notification settings screen. The primary button
 * navigates there, and both buttons record the current time under a key for the current
 * membership, then call OverviewFragment.updateWidgets. Both paths store the timestamp through
 * updateNotificationSettingsTime, so the stored key is the same whichever button was used.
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
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.overview.OverviewFragment;
import nl.alvinor.socie.widget.item.GenericItemSettingsWidget;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

public class NotificationSettingsWidget extends GenericItemSettingsWidget {

    public NotificationSettingsWidget(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initIconTextView(IconTextView iconTextView) {
        iconTextView.setIconText(R.string.fa_bell);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(ContextCompat.getColor(getContext(), R.color.txtBlue));

        iconTextView.setTitleText(R.string.overview_notification_settings_title);
        iconTextView.setDescriptionText(R.string.overview_notification_settings_message);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initPrimaryButton(TextView primaryButton) {
        primaryButton.setText(R.string.common_notifications_settings);

        primaryButton.setOnClickListener(new OnNotificationsSettingsButtonClickListener());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initIgnoreButton(TextView ignoreButton) {
        ignoreButton.setOnClickListener(new OnIgnoreButtonClickListener());
    }

    @SuppressWarnings("deprecation")
    private class OnIgnoreButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            updateNotificationSettingsTime();
            OverviewFragment.updateWidgets(getContext());
        }

    }

    @SuppressWarnings("deprecation")
    private class OnNotificationsSettingsButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Navigation starts before the timestamp is written, but both happen in the same
            // click. So opening the settings counts as having been prompted, just like ignoring.
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);

            updateNotificationSettingsTime();
            OverviewFragment.updateWidgets(getContext());

        }
    }

    @SuppressWarnings("deprecation")
    private void updateNotificationSettingsTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(DataController.getInstance().getMeMembership().get_id() + "_notification_settings_prompted", DateTime.now().getMillis());
        // apply updates the in-memory preferences immediately, so a read during the updateWidgets
        // call that follows already returns this time.
        edit.apply();
    }


}
