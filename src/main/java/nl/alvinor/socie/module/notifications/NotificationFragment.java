/*
 * Shows one notification in full: sender, send date, localized message, its images and, when the
 * notification leads to a screen, a button that opens that screen. All of this is read in
 * onViewCreated from the Notification passed as the "notification" argument. initToolbar reads the
 * same object, so it can only run after that field is set. The toolbar's remove action sends a
 * delete request for the notification's id. Only a successful response navigates back; a failure
 * is left to the listener's superclass.
 */
package nl.alvinor.socie.module.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.notifications.FragmentNavigation;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Detail of one notification (the "notification" argument): its message, send date and images,
 * with a button to the content it points to, if any, and a toolbar action to remove it.
 */
public class NotificationFragment extends Fragment {

    /**
     * Set from the arguments at the start of onViewCreated; initToolbar and the delete action read
     * it afterwards.
     */
    private Notification notification;

    public NotificationFragment() {
        // Passing the layout to the Fragment constructor lets the framework inflate it, so no
        // onCreateView override is needed.
        super(R.layout.notification_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The argument is required: requireArguments throws IllegalStateException when no Bundle
        // was set, and the code below dereferences the result without a null check.
        notification = (Notification) requireArguments().getSerializable("notification");

        // Must follow the assignment above, because the title and the delete action read the
        // notification.
        initToolbar(view.findViewById(R.id.toolbar));

        WidgetAvatar avatarView = view.findViewById(R.id.avatar_view);
        TextView senderTextView = view.findViewById(R.id.sender_text_view);
        // A notification without an object reference, or whose reference has no sender membership,
        // is treated as having no sender.
        AppendedMembership sender = notification.objectReference != null ? notification.objectReference.senderAppendedMembership : null;
        if (sender != null) {
            avatarView.setBorderRadiusRounded();
            avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(sender));
            avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), sender));
            senderTextView.setText(MembershipHelper.getFullName(getContext(), sender));
        } else {
            // Both views are set to GONE rather than left empty, so they take up no space.
            avatarView.setVisibility(View.GONE);
            senderTextView.setVisibility(View.GONE);
        }

        TextView dateTextView = view.findViewById(R.id.date_text_view);
        // A null send date hides the date line instead of showing empty text.
        if (notification.getSendDate() != null) {
            dateTextView.setText(DateHelper.formatDate(getContext(), notification.getSendDate(), true));
        } else {
            dateTextView.setVisibility(View.GONE);
        }

        TextView messageTextView = view.findViewById(R.id.message_text_view);
        messageTextView.setText(NotificationHelper.getLocalizedMessage(getContext(), notification));

        LinearLayout imagesContainer = view.findViewById(R.id.images_container);
        if (notification.images != null) {
            // Each image gets the full width and the same fixed height from resources, so the
            // container grows with the image count; three images take three times that height.
            int imageHeight = getResources().getDimensionPixelSize(R.dimen.notification_image_height);
            for (KeyId image : notification.images) {
                SimpleDraweeView imageView = new SimpleDraweeView(requireContext());
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
                // Only the image id is stored; ImageHelper turns it into the large-image URL, and
                // the SimpleDraweeView loads that URL.
                imageView.setImageURI(ImageHelper.getLargeImageById(getContext(), image.get_id()));
                imagesContainer.addView(imageView);
            }
        }

        // The button only shows when the notification points to content that has a screen.
        View openButton = view.findViewById(R.id.open_button);
        // Null when the reference leads to no screen; otherwise its target fragment and bundle are
        // captured by the click listener.
        FragmentNavigation navigation = NotificationHelper.getNavigationForReference(getContext(), notification);
        if (navigation != null) {
            openButton.setVisibility(View.VISIBLE);
            openButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), navigation.fragmentResourceId, navigation.bundle));
        } else {
            openButton.setVisibility(View.GONE);
        }

        UtilAnalytics.logScreen(getContext(), "NOTIFICATION");
    }

    private void initToolbar(Toolbar toolbar) {
        String title = notification.objectReference != null ? notification.objectReference.moduleName : null;
        // The title falls back from the reference's module name to the NOTIFICATIONS module's
        // name; with neither, null is passed to ToolbarHelper.
        if (title == null && DataController.getInstance().getModuleByType("NOTIFICATIONS") != null) {
            title = DataController.getInstance().getModuleByType("NOTIFICATIONS").getName();
        }
        ToolbarHelper.init(toolbar, title);

        toolbar.inflateMenu(R.menu.notification_menu);
        TextDrawable removeDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_trash_alt);
        // The trash icon is a font glyph drawable, tinted with the foreground colour that
        // ColorHelper derives for the primary colour.
        removeDrawable.setColor(ColorHelper.getForegroundColor(requireContext(), ColorHelper.getPrimaryColor(requireContext())));
        toolbar.getMenu().findItem(R.id.remove_notification_menu_item).setIcon(removeDrawable);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.remove_notification_menu_item) {
                // The request is keyed by the notification's id; the screen stays open until the
                // server answers.
                new VolleyFeedLoader(new OnNotificationDeletedListener(), getContext()).deleteMyNotification(notification._id);
                return true;
            }

            return false;
        });
    }

    private class OnNotificationDeletedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        private OnNotificationDeletedListener() {
            super(NotificationFragment.this.getContext());
        }

        @Override
        public void onResponse(ObjectId response) {
            // Only a successful delete leaves the screen; failures go to the superclass, since
            // this listener does not override onRequestFailed.
            NavigationHelper.navigateUp(getContext());
        }
    }
}
