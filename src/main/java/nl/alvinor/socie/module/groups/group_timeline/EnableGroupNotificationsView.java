/*
 * Shows a card that asks the user to turn on notifications for a group's moments module. The
 * primary button asks VolleyFeedLoader to follow the module set through setGroupMomentsModuleId
 * with "CONTENT". On a successful response the listener stores the prompt time, reloads the host
 * GroupTimelineFragment and logs an analytics event. The ignore button stores the prompt time and
 * reloads, but does not follow.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.item.GenericItemSettingsWidget;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

public class EnableGroupNotificationsView extends GenericItemSettingsWidget {

    /**
     * Used both as the follow target and as part of the preference key; it stays null until
     * setGroupMomentsModuleId is called.
     */
    private String groupMomentsModuleId;

    public EnableGroupNotificationsView(Context context) {
        this(context, null);
    }

    public EnableGroupNotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initIconTextView(IconTextView iconTextView) {
        iconTextView.setIconBackgroundResource(R.drawable.btn_secondary_blue_oval);
        iconTextView.setIconText(R.string.fa_bell);

        iconTextView.setTitleText(R.string.overview_notification_title);
        iconTextView.setDescriptionText(R.string.groups_notification_message);
    }

    @Override
    public void initPrimaryButton(TextView btnNotificationQuestionAnswerPrimary) {
        btnNotificationQuestionAnswerPrimary.setText(R.string.overview_notification_enable);
        btnNotificationQuestionAnswerPrimary.setOnClickListener(v -> {
            // The id is read when the button is clicked, not when it is set up. Only
            // OnFollowerEnabledListener.onResponse does the follow-up work.
            new VolleyFeedLoader(new OnFollowerEnabledListener(), getContext()).setFollower(groupMomentsModuleId, "CONTENT");
        });
    }

    @Override
    public void initIgnoreButton(TextView btnNotificationQuestionAnswerIgnore) {
        btnNotificationQuestionAnswerIgnore.setOnClickListener(v -> {
            // Ignoring writes the same preference key that a successful follow writes.
            setPromptDate();
            reloadGroup();
        });
    }

    public void setIconColor(int color) {

        // Any color that ColorHelper does not judge dark is replaced with btnPrimaryBlue before it
        // is applied.
        if(!ColorHelper.isDarkColor(color)){
            color = getResources().getColor(R.color.btnPrimaryBlue);
        }

        getIconTextView().setIconTextColor(color);
        // Change the background color without changing the whole background (so without losing the oval)
        Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary_blue_oval);
        if (background != null) {
            // Drawables loaded from one resource share their state, so mutate is needed before
            // recoloring; otherwise other users of btn_secondary_blue_oval would change too.
            background = background.mutate();
            // Only a GradientDrawable is recolored; any other drawable leaves the current icon
            // background as it was.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(ColorHelper.applyAlpha(color, 31));
                getIconTextView().setIconBackground(background);
            }
        }
    }

    public void setGroupMomentsModuleId(String groupMomentsModuleId) {
        this.groupMomentsModuleId = groupMomentsModuleId;
    }

    private class OnFollowerEnabledListener extends VolleyFeedLoader.SocieVolleyFeedListener<KeyId> {

        @Override
        public void onResponse(KeyId response) {
            setPromptDate();
            reloadGroup();
            UtilAnalytics.logEvent(getContext(), "MODULE_FOLLOW");
        }
    }

    private void setPromptDate() {
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The key joins the membership id, a fixed middle and the module id with no separator,
            // so membership "m1" and module "g7" give "m1_group_notification_promptedg7". The
            // value is the current epoch milliseconds. Without a membership nothing is stored.
            preferences.edit().putLong(meMembership.get_id() + "_group_notification_prompted" + groupMomentsModuleId, DateTime.now().getMillis()).apply();
        }
    }

    private void reloadGroup() {
        try {
            // findFragment throws IllegalStateException when this view is not inside a fragment.
            // That case is reported to Crashlytics and no reload happens. A host fragment that is
            // not a GroupTimelineFragment is also left alone.
            Fragment fragment = FragmentManager.findFragment(EnableGroupNotificationsView.this);

            if (fragment instanceof GroupTimelineFragment) {
                GroupTimelineFragment groupTimelineFragment = (GroupTimelineFragment) fragment;
                groupTimelineFragment.loadGroup();
            }
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
