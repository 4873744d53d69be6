/*
 * Info/warning widget telling the user that notification access is off for the community. The
 * whole widget becomes a link to the system's app notification settings, but only when the device
 * has an activity that handles that intent.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.widget.text.InfoWarningTextWidget;

public class NoNotificationsAccessView extends InfoWarningTextWidget {

    public NoNotificationsAccessView(Context context) {
        super(context);
    }

    public NoNotificationsAccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initTextView(TextView textView) {
        String communityName = DataController.getInstance().getCommunity().getName();
        textView.setText(getContext().getString(R.string.notifications_no_notifications_access_android, communityName));
    }

    @Override
    public void initChevronButton(TextView chevronButton) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // If no activity resolves, no click listener is set and the chevron is left as the base
        // class set it, so startActivity never gets an intent nothing can handle.
        List<ResolveInfo> resolveInfo = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (!resolveInfo.isEmpty()) {
            // The listener goes on the whole widget, not on the chevron button passed in.
            setOnClickListener(view -> {
                // The package name is sent under the literal key and under
                // Settings.EXTRA_APP_PACKAGE; the uid comes from the app's ApplicationInfo.
                intent.putExtra("app_package", getContext().getPackageName());
                intent.putExtra("app_uid", getContext().getApplicationInfo().uid);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                getContext().startActivity(intent);
            });

            setChevronButtonVisible(true);
        }
    }
}
