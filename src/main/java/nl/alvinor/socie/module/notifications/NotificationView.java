/*
 * Renders one notification as a list row and handles its two gestures. A tap passes the bound
 * notification to NotificationHelper to open it. A long press shows a bottom sheet whose single
 * remove option sends a delete request. The row is reused for different notifications, so
 * setNotification resets every view it touches, and the listeners read the notification field when
 * they fire. After a successful delete the row asks its host fragment, when that is
 * MyNotificationsFragment, to drop the notification from the list.
 */
package nl.alvinor.socie.module.notifications;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Row for one of the member's notifications: sender avatar, message and send date. A tap opens
 * what the notification points to; a long press offers to remove it.
 */
public class NotificationView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final TextView messageTextView;
    private final TextView dateTextView;
    /**
     * Null until setNotification is first called; both gesture listeners read it when they fire,
     * not when they are attached.
     */
    private Notification notification;

    public NotificationView(Context context) {
        super(context);

        inflate(context, R.layout.notification_view, this);

        avatarView = findViewById(R.id.avatar_view);
        messageTextView = findViewById(R.id.message_text_view);
        dateTextView = findViewById(R.id.date_text_view);

        avatarView.setBorderRadiusRounded();

        setOnClickListener(v -> NotificationHelper.openNotification(getContext(), notification, true));
        setOnLongClickListener(v -> {
            showOptions();
            // Returning true consumes the long press, so the tap listener does not also open the
            // notification.
            return true;
        });
    }

    public void setNotification(Notification notification) {
        this.notification = notification;

        AppendedMembership sender = notification.objectReference != null ? notification.objectReference.senderAppendedMembership : null;
        // Without a sender, a bell stands in for the avatar.
        if (sender != null) {
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(sender));
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), sender));
        } else {
            // The image is cleared first because a reused row may still hold the previous sender's
            // avatar.
            avatarView.removeImage();
            avatarView.setPlaceholderText(R.string.fa_bell, true);
            avatarView.setPlaceholderTextColor(ColorHelper.getPrimaryIconColor(getContext()));
        }

        messageTextView.setText(NotificationHelper.getLocalizedMessage(getContext(), notification));

        if (notification.getSendDate() != null) {
            dateTextView.setText(DateHelper.formatDate(getContext(), notification.getSendDate(), true));
            // Set back to VISIBLE because a reused row may have been hidden by an earlier
            // notification that had no date.
            dateTextView.setVisibility(VISIBLE);
        } else {
            dateTextView.setVisibility(GONE);
        }
    }

    private void showOptions() {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption removeOption = new BottomSheetOption();
        removeOption.setIcon(getContext(), R.string.fa_trash_alt);
        removeOption.setLabel(getContext(), R.string.common_remove);
        removeOption.setOnClickListener(v -> {
            // The sheet closes at once; the row stays in the list until the server confirms the
            // delete.
            bottomSheet.dismiss();
            new VolleyFeedLoader(new OnNotificationDeletedListener(), getContext()).deleteMyNotification(notification._id);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeOption);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    private class OnNotificationDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        private OnNotificationDeletedListener() {
            super(NotificationView.this.getContext());
        }

        @Override
        public void onResponse(ObjectId response) {
            // The row is only removed when it is shown in the notifications list.
            Fragment fragment = ViewHelper.getFragment(NotificationView.this);
            // The fragment removes the row by id and also updates its no-results view.
            if (fragment instanceof MyNotificationsFragment) {
                ((MyNotificationsFragment) fragment).removeNotification(notification._id);
            }
        }
    }
}
