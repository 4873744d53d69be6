/*
 * Builds one tappable menu row, either from a customizations menu item or from raw values.
 * setMenuItem picks a title and a tap action for each item type and installs the action through
 * setOnMenuItemClickedListener. It then passes the icon, color and title to updateView, which
 * every such row ends in. The view's own click listener is set once in the constructor and only
 * forwards to the current listener, so a later call swaps the action without re-registering
 * anything. The badge count comes from a per-membership string set in the default shared
 * preferences.
 */
package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.customization.CustomizationsMenuItem;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.community_switcher.CommunitySwitcherDialog;
import nl.alvinor.socie.util.Util;

/**
 * One row of the menu tab: an icon, a title, an optional subtitle and a chevron. setMenuItem fills
 * the row from a customizations menu item and opens that item when tapped; updateView together
 * with setOnMenuItemClickedListener makes a row of any other kind. The my-notifications row shows
 * the number of unread notifications as a badge, unless badges are turned off.
 */
public class MenuItemView extends FrameLayout {

    private final TextView iconTextView;
    private final TextView titleTextView;
    private final TextView subtitleTextView;
    private final TextView badgeTextView;

    /**
     * Defaults to true. Changing it has no effect on an existing badge until setMenuItem runs
     * again.
     */
    private boolean isBadgeVisible = true;
    /**
     * Null until one is set; taps on the row then do nothing.
     */
    private OnMenuItemClickedListener onMenuItemClickedListener;

    @FunctionalInterface
    public interface OnMenuItemClickedListener {
        void onMenuItemClicked();
    }

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this FrameLayout itself, so the findViewById lookups below search the
        // inflated layout and must come after this call.
        inflate(context, R.layout.menu_item_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        titleTextView = findViewById(R.id.title_text_view);
        subtitleTextView = findViewById(R.id.subtitle_text_view);
        badgeTextView = findViewById(R.id.badge_text_view);

        // Reads the field on every tap rather than capturing it, so a listener set later takes
        // effect at once.
        setOnClickListener(view -> {
            if (onMenuItemClickedListener != null) {
                onMenuItemClickedListener.onMenuItemClicked();
            }
        });
    }

    /**
     * Set before setMenuItem, which decides whether the badge shows.
     */
    public void setBadgeVisibility(boolean isBadgeVisible) {
        this.isBadgeVisible = isBadgeVisible;
    }

    public void setOnMenuItemClickedListener(OnMenuItemClickedListener onMenuItemClickedListener) {
        this.onMenuItemClickedListener = onMenuItemClickedListener;
    }

    /**
     * Overwrites icon, color, title and subtitle, but leaves the badge alone. A null or empty
     * subtitle hides the subtitle view (GONE, taking no space); any other text shows it.
     */
    public void updateView(String iconFa, int iconColor, String title, String subtitle) {
        FontAwesomeHelper.getInstance(getContext()).setIconFa(iconTextView, iconFa);
        iconTextView.setTextColor(iconColor);

        titleTextView.setText(title);

        subtitleTextView.setText(subtitle);
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setMenuItem(CustomizationsMenuItem menuItem) {
        Context context = getContext();
        // Stays null for a null type, a type not listed below, or a module id that DataController
        // does not know. The row then shows only its icon.
        String title = null;

        if (menuItem.type != null) {
            switch (menuItem.type) {
                case MODULE: {
                    Module module = DataController.getInstance().getModule(menuItem.module_id);
                    if (module != null) {
                        title = module.getName();
                    }
                    // The listener is set even when the module was not found, and openModule gets
                    // the id as it is.
                    setOnMenuItemClickedListener(() -> openModule(menuItem.module_id));
                    break;
                }
                case MY_EVENTS: {
                    title = context.getString(Util.getEventString(context, R.string.events_my_events, R.string.events_my_events_scipio));
                    setOnMenuItemClickedListener(() -> NavigationHelper.navigate(getContext(), R.id.my_events_fragment));
                    break;
                }
                case MY_NOTIFICATIONS: {
                    title = context.getString(R.string.members_notifications_title);
                    setOnMenuItemClickedListener(() -> NavigationHelper.navigate(getContext(), R.id.my_notifications_fragment));
                    // Only this type touches the badge; for other types setMenuItem leaves the
                    // badge's visibility as it was.
                    updateNotificationsBadge();
                    break;
                }
                case MY_GROUPS: {
                    title = context.getString(R.string.groups_my_groups);
                    setOnMenuItemClickedListener(() -> NavigationHelper.navigate(getContext(), R.id.my_groups_fragment));
                    break;
                }
                // Both membership card types share one title and one destination.
                case MY_KNLTB_MEMBERSHIP_CARD:
                case MY_ALLUNITED_MEMBERSHIP_CARD: {
                    title = context.getString(R.string.members_qr_code_title);
                    setOnMenuItemClickedListener(() -> NavigationHelper.navigate(getContext(), R.id.membership_qr_code_fragment));
                    break;
                }
                case SHARE_INVITE_LINK: {
                    title = context.getString(R.string.common_invite_members);
                    setOnMenuItemClickedListener(this::showInvitePeopleDialog);
                    break;
                }
                case COMMUNITY_SWITCHER: {
                    title = context.getString(R.string.common_other_apps);
                    setOnMenuItemClickedListener(() -> new CommunitySwitcherDialog(getContext()).show());
                    break;
                }
                // Unlisted types set no title and keep whatever listener the view already had; on
                // a fresh view, taps do nothing.
                default:
                    break;
            }
        }

        // Runs for every item, including a null type. The subtitle is always null here, so it is
        // hidden, and the icon always takes the secondary icon color.
        updateView(menuItem.iconFa, ColorHelper.getSecondaryIconColor(context), title, null);
    }

    private void openModule(String moduleId) {
        // Only a MainActivity behind the view's context can open the module; with any other
        // context the tap does nothing.
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openModule(moduleId);
        }
    }

    /**
     * The link is the community's invite code on the invite site, as the start screen reads it.
     */
    private void showInvitePeopleDialog() {
        Community community = DataController.getInstance().getCommunity();
        // Without a community or an invite code, the tap shows nothing.
        if (community != null && community.getInviteCode() != null) {
            new InvitePeopleDialog(getContext(), "https://invite.example/" + community.getInviteCode()).show();
        }
    }

    /**
     * The unread notifications are the ids NotificationHelper counts per membership.
     */
    private void updateNotificationsBadge() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Hidden when badges are turned off or no membership is loaded, before any preferences are
        // read.
        if (!isBadgeVisible || meMembership == null) {
            badgeTextView.setVisibility(View.GONE);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The key is the membership id followed by "_notificationCounter"; for example, id "m1"
        // reads "m1_notificationCounter". A missing key yields the empty default set, and the
        // badge shows the set's size, so three stored ids show "3".
        Set<String> notificationCounter = prefs.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<>());
        if (notificationCounter == null || notificationCounter.isEmpty()) {
            badgeTextView.setVisibility(View.GONE);
        } else {
            badgeTextView.setText(String.valueOf(notificationCounter.size()));
            badgeTextView.setVisibility(View.VISIBLE);
        }
    }
}
