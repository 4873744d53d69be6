/*
 * Shows one tennis court status card, fed either by a widget response or by a court status object,
 * and lets the user follow or unfollow court status notifications and open a settings dialog. Each
 * setter clears the other source and then redraws the title, icon, text, last-change line and both
 * buttons, so only one source drives the card at a time. Construction starts a follower lookup
 * whose reply fills the shared followerId. The notifications button's icon and its click action
 * both read that id, and the follow and unfollow listeners change it after the server answers.
 */
package nl.alvinor.socie.module.overview.widgets.tennis;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.overview.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedCourtStatus;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

public class AllUnitedTennisCourtWidget extends FrameLayout {

    private final TextView titleTextView;
    private final IconTextView iconTextView;
    private final TextView notificationsButton;
    private final View settingsButton;

    private AllUnitedTennisCourtWidgetResponse widget;
    private AppAllUnitedCourtStatus courtStatus;

    /**
     * Id of the current court status follower, or null when not following. When set, the button
     * shows the solid bell and a click deletes the follower instead of creating one.
     */
    private String followerId;

    public AllUnitedTennisCourtWidget(Context context) {
        this(context, null);
    }

    public AllUnitedTennisCourtWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this frame before the findViewById calls below, because
        // all four views come from it.
        inflate(context, R.layout.allunited_tennis_court_widget, this);

        titleTextView = findViewById(R.id.title_text_view);
        iconTextView = findViewById(R.id.icon_text_view);
        notificationsButton = findViewById(R.id.notifications_button);
        settingsButton = findViewById(R.id.settings_button);

        notificationsButton.setOnClickListener(new OnNotificationsButtonClickListener());
        settingsButton.setOnClickListener(new OnSettingsButtonClickListener());

        // The lookup runs once per instance, at construction. Until its reply arrives, the button
        // is drawn as if not following.
        loadFollowStatus();
    }

    private void loadFollowStatus() {
        OnFollowStatusLoadedListener listener = new OnFollowStatusLoadedListener();
        // Only followers of type COURT_STATUS are requested. OnFollowStatusLoadedListener receives
        // the result.
        new VolleyFeedLoader(listener, getContext()).getFollowers(null, null, "COURT_STATUS");
    }

    // -- INTERACTION ----------------------------------------------------------------------------

    public void setWidget(AllUnitedTennisCourtWidgetResponse widget) {
        this.widget = widget;
        // Clearing courtStatus matters because several update methods check courtStatus before
        // widget. A stale status object would override the widget's icon color, text and
        // last-change date.
        this.courtStatus = null;
        updateContents();
    }

    public void setCourtStatus(AppAllUnitedCourtStatus courtStatus) {
        this.courtStatus = courtStatus;
        // The reverse of setWidget: the widget is dropped so that only the court status drives the
        // card.
        this.widget = null;
        updateContents();
    }

    /**
     * Every part is recomputed from the current fields. Calling this after any change to widget,
     * courtStatus or followerId keeps the whole card consistent.
     */
    private void updateContents() {
        updateTitle();
        updateIcon();
        updateText();
        updateLastChange();
        updateNotificationsButton();
        updateSettingsButton();
    }

    private void updateTitle() {
        // A title appears only in widget mode and only when the widget's title is non-empty. Court
        // status mode never shows one.
        if (courtStatus != null || widget == null) {
            titleTextView.setVisibility(GONE);
        } else {
            if (TextUtils.isEmpty(widget.title)) {
                titleTextView.setVisibility(GONE);
            } else {
                titleTextView.setVisibility(VISIBLE);
                titleTextView.setText(widget.title);
            }
        }
    }

    private void updateIcon() {
        int iconColor;
        // OPEN gives green and OTHER gives yellow, from whichever source is set. Any other status
        // gives red, and so does having no source at all. For example, courtStatus with
        // currentVisibleStatus OTHER ends at the fourth branch and gives yellow.
        if (widget != null && widget.status == AllUnitedCourtStatus.OPEN) {
            iconColor = getResources().getColor(R.color.txtGreen);
        } else if (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OPEN) {
            iconColor = getResources().getColor(R.color.txtGreen);
        } else if (widget != null && widget.status == AllUnitedCourtStatus.OTHER) {
            iconColor = getResources().getColor(R.color.btnPrimaryYellow);
        } else if (courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OTHER) {
            iconColor = getResources().getColor(R.color.btnPrimaryYellow);
        } else {
            iconColor = getResources().getColor(R.color.txtRed);
        }

        iconTextView.setIconText(R.string.fa_circle);
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconTextColor(iconColor);

        // mutate() gives this view its own drawable state, so tinting the oval here does not
        // recolor other users of btn_secondary_blue_oval.
        Drawable iconBackground = iconTextView.getIconBackground().mutate();
        // The oval background is filled with iconColor passed through ColorHelper.applyAlpha with
        // 59, so it follows the status color.
        if (iconBackground instanceof GradientDrawable) {
            ((GradientDrawable) iconBackground).setColor(ColorHelper.applyAlpha(iconColor, 59));
        }
    }

    private void updateText() {
        // Court status text wins only when non-empty. In court status mode with empty text, widget
        // is null, so nothing is set and the earlier title text stays.
        if (courtStatus != null && !TextUtils.isEmpty(courtStatus.currentVisibleText)) {
            iconTextView.setTitleText(courtStatus.currentVisibleText);
        } else if (widget != null) {
            iconTextView.setTitleText(widget.text);
        }
    }

    private void updateLastChange() {
        // Court status mode reads its lastChange field and widget mode calls getLastChange().
        // Having neither gives null, which clears the description line.
        DateTime lastChanged = courtStatus != null ? courtStatus.lastChange : widget != null ? widget.getLastChange() : null;
        if (lastChanged == null) {
            iconTextView.setDescriptionText("");
        } else {
            String lastChangeText;
            // The result reads like the label, then ": ", then the formatted date lowercased.
            // Locale.ROOT keeps that lowercasing independent of the device language.
            lastChangeText = getContext().getString(R.string.common_last_modified) + ": " + DateHelper.formatDate(getContext(), lastChanged).toLowerCase(Locale.ROOT);
            iconTextView.setDescriptionText(lastChangeText);
        }
    }

    private void updateNotificationsButton() {
        // The button is hidden unless the user has the "user" role and a NOTIFICATIONS module
        // exists. When shown, following gives the solid bell and not following gives the regular
        // bell-slash.
        if (!SocieAuthHandler.getInstance().hasRole("user") || !ModuleHelper.hasModuleType("NOTIFICATIONS")) {
            notificationsButton.setVisibility(GONE);
        } else {
            notificationsButton.setVisibility(VISIBLE);
            if (followerId != null) {
                notificationsButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
                notificationsButton.setText(getContext().getString(R.string.fa_bell));
            } else {
                notificationsButton.setTypeface(ResourcesCompat.getFont(getContext(), R.font.fontawesome_regular));
                notificationsButton.setText(getContext().getString(R.string.fa_bell_slash));
            }
        }
    }

    private void updateSettingsButton() {
        // Only the source currently set can grant editing, because the other one is null after
        // either setter.
        boolean canEdit = (widget != null && widget.canEdit) || (courtStatus != null && courtStatus.canEdit);
        settingsButton.setVisibility(canEdit ? VISIBLE : GONE);
    }

    // -- LISTENERS ------------------------------------------------------------------------------

    private final class OnFollowStatusLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Follower[]> {

        private OnFollowStatusLoadedListener() {
            super(AllUnitedTennisCourtWidget.this.getContext());
        }

        @Override
        public void onResponse(Follower... responses) {
            // A follower counts only if at least one came back and the member's push preference is
            // enabled. When one of these fails, followerId is cleared without redrawing the
            // button.
            if (responses != null && responses.length > 0 && DataController.getInstance().getMeMembership() != null && DataController.getInstance().getMeMembership().getPreferences() != null && DataController.getInstance().getMeMembership().getPreferences().isPushEnabled()) {
                // Only the first returned follower's id is kept. It is the one deleted on the next
                // click.
                followerId = responses[0].get_id();
                updateNotificationsButton();
            } else {
                followerId = null;
            }
        }
    }

    private class OnNotificationsButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // The click toggles the state. An existing follower is deleted; otherwise
            // NotificationHelper enables notifications and reports the new follower to
            // OnFollowEnabledListener.
            if (followerId != null) {
                OnFollowDisabledListener listener = new OnFollowDisabledListener();
                new VolleyFeedLoader(listener, getContext()).deleteFollower(followerId);
            } else {
                NotificationHelper.enableNotifications(getContext(), null, "COURT_STATUS", new OnFollowEnabledListener());
            }
        }
    }

    private final class OnFollowEnabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        private OnFollowEnabledListener() {
            super(AllUnitedTennisCourtWidget.this.getContext());
        }

        @Override
        public void onResponse(KeyId response) {
            // The id is stored before redrawing, so the button turns to the solid bell and the
            // next click unfollows.
            followerId = response.get_id();
            updateNotificationsButton();

            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.overview_court_status_follow));
            UtilAnalytics.logEvent(getContext(), "TENNIS_COURT_STATUS_FOLLOW");
        }
    }

    private final class OnFollowDisabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnFollowDisabledListener() {
            super(AllUnitedTennisCourtWidget.this.getContext());
        }

        @Override
        public void onResponse(Void response) {
            // Clearing the id makes the redraw show bell-slash, and the next click follows again.
            followerId = null;
            updateNotificationsButton();

            ToastHelper.showSocieToast(getContext(), getContext().getString(R.string.overview_court_status_unfollow));
            UtilAnalytics.logEvent(getContext(), "TENNIS_COURT_STATUS_UNFOLLOW");
        }
    }

    private class OnSettingsButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // Both fields are passed as they are. After either setter, one of them is null.
            AllUnitedTennisCourtSettingsFragment fragment = AllUnitedTennisCourtSettingsFragment.newInstance(widget, courtStatus);
            Activity activity = Util.getActivityByContext(getContext());
            // The dialog opens only when the context resolves to a FragmentActivity. Otherwise the
            // click does nothing.
            if (activity instanceof FragmentActivity) {
                fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "NEW_ALBUM");
            }
        }

    }

}
