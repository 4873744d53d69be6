/*
 * Dialog asking whether to turn on push notifications, with a message that embeds the community
 * name from DataController. Callers open it with show(Runnable) to get a yes callback, and may set
 * a cancel listener beforehand. Both callbacks run after the dialog is dismissed. Yes sends a
 * preference update with push on and the reminder-disabled flag false. When the server answers,
 * the same listener reloads the user's membership.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;

public class EnablePushNotificationsDialog extends AppCompatDialog {
    /**
     * Optional; while null, cancel only dismisses.
     */
    private View.OnClickListener onCancelClickListener;
    /**
     * Set only by show(Runnable); a plain show() keeps whatever value was there before.
     */
    private Runnable onYesClickedRunnable;

    public EnablePushNotificationsDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enable_push_notifications_dialog);

        // Stretches the window to full width and clears the default background, so the layout
        // draws the visible dialog shape.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView notificationMessageTextView = findViewById(R.id.notification_message_text_view);
        // Needs a loaded community; a null from getCommunity would throw here.
        String communityName = DataController.getInstance().getCommunity().getName();
        String notificationMessage = getContext().getString(R.string.overview_notification_message, communityName);
        notificationMessageTextView.setText(notificationMessage);

        findViewById(R.id.cancel_button).setOnClickListener(new OnCancelClickListener());
        findViewById(R.id.yes_button).setOnClickListener(new OnYesClickListener());
    }

    public void show(Runnable onYesClickedRunnable) {
        this.onYesClickedRunnable = onYesClickedRunnable;

        show();
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    private class OnCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();

            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
            }
        }
    }

    private class OnYesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Fired without waiting: the dialog closes and the yes callback runs right away, and
            // the response is handled later by the listener.
            new VolleyFeedLoader(new OnPushEnabledUpdatedListener(), getContext()).updateMembershipPreferences(true, false);

            dismiss();

            if (onYesClickedRunnable != null) {
                onYesClickedRunnable.run();
            }
        }
    }

    private final class OnPushEnabledUpdatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {
        /**
         * One listener instance receives both the update response and the reload response. This
         * flag makes only the first response trigger getMeMembership, so the reload's own response
         * does not start another.
         */
        private boolean membershipReloadRequested;

        @Override
        public void onResponse(Object response) {
            if (!membershipReloadRequested) {
                membershipReloadRequested = true;
                updateMeMembership();
            }
        }

        private void updateMeMembership() {
            // Passes this same listener, so the reload's response arrives in onResponse with the
            // flag already set.
            new VolleyFeedLoader(this, EnablePushNotificationsDialog.this.getContext()).getMeMembership();
        }
    }
}
