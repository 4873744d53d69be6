/*
 * Hosts the community's main screen: a bottom navigation bar whose tabs each own a
 * NavHostFragment, plus a trailing "Menu" tab with its own host, all stacked in one container with
 * only the selected one visible. onCreate reads the customizations menu from the launching intent,
 * builds the hosts and the bar items in the same index order, and then selects the first content
 * item. Switching away from the first content tab records a fragment back stack entry named after
 * that tab's host, so Back returns to it and onBackStackChanged resyncs the bar. Modules the
 * member cannot access send the user to a verification activity, and its result rebuilds the
 * locked tabs. The activity also drives notification badges, a "signed in as" snackbar, privacy
 * onboarding, a guest dialog and Play in-app updates.
 */
package nl.alvinor.socie.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHost;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.SocieApplication;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentWebView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.FontHelper;
import nl.alvinor.socie.helper.InviteCodeHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.customization.CustomizationsMenuItem;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.module.account.SignedInAsView;
import nl.alvinor.socie.module.account.logged_in_as_guest_user.LoggedInAsGuestUserDialog;
import nl.alvinor.socie.module.account.privacy.CheckPrivacyFragment;
import nl.alvinor.socie.module.community_switcher.CommunitySwitcherView;
import nl.alvinor.socie.module.locations.LocationsModuleFragment;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.menu.SocieFragmentNavigator;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilStatistics;

/**
 * Bottom bar item ids, positions in customizationsMenu.bottom and indices in navHostFragments all
 * share one index space, and id bottom.length is the Menu tab. Every lookup by item id below
 * depends on this, so adding or reordering items must keep the three aligned.
 */
public class MainActivity extends ParentCommunityActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemReselectedListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Minimum downward fling speed, in the pixels-per-second units GestureDetector reports, that
     * dismisses the memberships snackbar.
     */
    private static final int DISMISS_SNACKBAR_VELOCITY = 500;

    private BottomNavigationView bottomNavigationView;
    /**
     * The empty instance is replaced in onCreate by the intent extra, which may be null; a null
     * menu triggers the splash screen redirect before any other field is used.
     */
    private CustomizationsMenu customizationsMenu = new CustomizationsMenu();
    /**
     * Filled in order by initNavigation and then initMenuNavigation, so entries 0 to bottom.length
     * - 1 are the bottom tabs and the entry at bottom.length is the Menu host.
     */
    private final ArrayList<NavHostFragment> navHostFragments = new ArrayList<>();
    /**
     * Written by selectNavigationItem; read by getSelectedFragment and reused by
     * updateUserAuthenticationNavigation to reshow the same tab.
     */
    private int selectedFragmentIndex;
    /**
     * Module that triggered the verification screen, or null when a tab triggered it;
     * onActivityResult reopens it. It is not cleared after use.
     */
    private String userAuthenticationModuleId;
    /**
     * Tabs whose module had no access at startup; they start on module_unavailable_fragment and
     * get their start destination recomputed after a successful verification.
     */
    private final Collection<Integer> userAuthenticationPositions = new ArrayList<>();
    /**
     * Cleared on every tab selection and exposed through hasNavigated().
     */
    private boolean hasNavigated;
    /**
     * Staleness threshold for a forced update: with an immediate update allowed, an installed
     * version stale for 60 days or more starts the immediate flow, even when priority is below 5.
     */
    private static final int DAYS_FOR_IMMEDIATE_UPDATE = 60;
    /**
     * Created in initInAppUpdate during onCreate and reused by checkInAppUpdateState on every
     * resume.
     */
    private AppUpdateManager appUpdateManager;

    private ViewGroup donationsCartView;
    private TextView donationsCartDescriptionTextView;
    private Button donationsCartDonateButton;
    private TextView donationsCartAmountTextView;
    private static final int DONATION_ANIMATION_DURATION_TOTAL = 1000;
    private static final int DONATION_ANIMATION_DURATION_STEP = 50;
    private int previousTotalAmount = 0;

    /**
     * Passes the main_activity layout id to ParentCommunityActivity.
     */
    public MainActivity() {
        super(R.layout.main_activity);
    }

    /**
     * Order of the steps matters: the hosts must exist before the bar is built and selected,
     * because selecting an item goes through selectNavigationItem, which indexes navHostFragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu comes only from the launching intent and is also published on the
        // DataController singleton so other screens see the same instance.
        customizationsMenu = (CustomizationsMenu) getIntent().getSerializableExtra("customizations_menu");
        DataController.getInstance().customizationsMenu = customizationsMenu;

        // A VIEW intent, such as a deep link, or a missing menu restarts through the splash screen
        // with the same action and data. CLEAR_TASK with NEW_TASK replaces the whole task, and the
        // return skips every init step that would dereference a null menu.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction()) || customizationsMenu == null) {
            Intent intentSplashscreen = new Intent(this, ActSplashscreen.class);
            intentSplashscreen.setAction(getIntent().getAction());
            intentSplashscreen.setData(getIntent().getData());
            intentSplashscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentSplashscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentSplashscreen);
            finish();
            return;
        }

        // Assigned before initNavigation because the icon drawables built later read this view's
        // icon size.
        bottomNavigationView = findViewById(R.id.bottom_navigation_view);

        initNavigation();
        initMenuNavigation();

        // The listeners are set inside initBottomNavigationView, so the selection made right after
        // triggers onNavigationItemSelected for the first content tab.
        initBottomNavigationView();
        openFirsContentMenuItem();

        // Badges are attached to bar items, so this must run after the items are added.
        updateNotificationsIcon();
        showMenuNotificationBadge();

        // Shown one second (1000 ms) after creation, posted on the decor view so the layout and
        // anchor view exist.
        getWindow().getDecorView().getRootView().postDelayed(new MembershipsSnackbarRunnable(), 1000);

        // Lets the bar follow the tab back stack when Back pops a tab switch.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        initPrivacyOnboarding();
        initMaxWidthViewSize();

        initInAppUpdate();

        if (shouldShowLoggedInAsGuestUserDialog()) {
            showLoggedInAsGuestUserDialog();
        }
    }

    /**
     * Builds one host per bottom item, tagged "Main#<index>", starting on the destination from
     * getFragmentId(menuItem) with arguments built from the item's module. Items of any type get a
     * host, so host indices stay equal to item positions.
     */
    private void initNavigation() {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[i];
            Module module = DataController.getInstance().getModule(menuItem.module_id);
            int fragmentId = getFragmentId(menuItem);
            Bundle bundle = getBundle(module);

            addNavHostFragment("Main#" + i, fragmentId, bundle);

            // Only the tab visible at launch is logged and gated here; the other tabs are checked
            // when the user selects them in onNavigationItemSelected.
            if (i == getFirstContentMenuItemPosition() && module != null) {
                UtilStatistics.logViewModule(this, "MODULE", module.get_id());
                if (!ModuleHelper.hasAccessToModule(module)) {
                    showUserAuthenticationActivity();
                }
            }

            // Positions are recorded whenever ModuleHelper reports no access for the looked-up
            // module, including when that lookup returned null.
            if (!ModuleHelper.hasAccessToModule(module)) {
                userAuthenticationPositions.add(i);
            }
        }
    }

    /**
     * The Menu host receives the whole customizations menu as its start arguments. Because it is
     * added after every bottom host, it lands at index bottom.length, matching the Menu item id.
     */
    private void initMenuNavigation() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("customizations_menu", customizationsMenu);

        addNavHostFragment("Main#Menu", R.id.menu_fragment, bundle);
    }

    /**
     * Adds the host with commitNow so its NavController exists synchronously. The
     * SocieFragmentNavigator is registered before the graph is set so the graph's destinations are
     * handled by it.
     */
    private void addNavHostFragment(String tag, int fragmentId, Bundle bundle) {
        NavHostFragment fragment = new NavHostFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container_view, fragment, tag)
                .commitNow();

        SocieFragmentNavigator navigator = new SocieFragmentNavigator(this, fragment.getChildFragmentManager(), R.id.fragment_container_view);
        fragment.getNavController().getNavigatorProvider().addNavigator(navigator);
        setFragmentStartDestination(fragment, fragmentId, bundle);

        // The list size before the add equals the index this host will get. Only the first content
        // host stays attached and becomes the primary navigation fragment, so it handles back
        // presses for its child stack; the others are detached until selected. Example: bottom
        // [COMMUNITY_SWITCHER, MODULE, ...] gives a first content position of 1, so the second
        // host stays attached.
        if (navHostFragments.size() == getFirstContentMenuItemPosition()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .attach(fragment)
                    .setPrimaryNavigationFragment(fragment)
                    .commitNow();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .detach(fragment)
                    .commitNow();
        }

        navHostFragments.add(fragment);

        // Each host's child fragment manager gets its own accessibility listener, so only that
        // host's top screen is exposed to screen readers.
        FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new OnGoogleTalkBackBackStackChangedListener(fragment.getChildFragmentManager());
        fragment.getChildFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
    }

    /**
     * Inflates a fresh copy of the shared navigation graph and changes only its start destination;
     * the bundle becomes the start destination's arguments. Calling setGraph on a host that
     * already has a graph replaces its back stack, which updateUserAuthenticationNavigation
     * depends on.
     */
    private static void setFragmentStartDestination(NavHost fragment, int fragmentId, Bundle bundle) {
        NavController navController = fragment.getNavController();
        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.navigation);
        navGraph.setStartDestination(fragmentId);
        navController.setGraph(navGraph, bundle);
    }

    /**
     * Maps a module type string to a destination id. Null or inaccessible modules go to
     * module_unavailable_fragment, as do unknown types, except those starting with ALLUNITED_PWA_,
     * which go to pwa_overview.
     */
    private static int getFragmentId(Module module) {
        if (module == null || !ModuleHelper.hasAccessToModule(module)) {
            return R.id.module_unavailable_fragment;
        }

        switch (module.getType()) {
            case "EVENTS": {
                return R.id.events_fragment;
            }
            case "DOCUMENTS": {
                return R.id.documents_fragment;
            }
            case "INFORMATION": {
                return R.id.information_fragment;
            }
            case "MEMBERS": {
                return R.id.members_fragment;
            }
            case "OVERVIEW": {
                return R.id.overview_fragment;
            }
            case "MATCHES": {
                return R.id.matches_fragment;
            }
            case "TEAMS": {
                return R.id.teams_fragment;
            }
            case "TENNIS_KNLTB": {
                return R.id.tennis_knltb_fragment;
            }
            case "HOCKEY_DWF": {
                return R.id.hockey_dwf_fragment;
            }
            case "MEDIA": {
                return R.id.media_fragment;
            }
            case "NEWS": {
                return R.id.news_fragment;
            }
            case "BIRTHDAYS": {
                return R.id.birthdays_fragment;
            }
            case "SURVEYS": {
                return R.id.surveys_fragment;
            }
            case "ALLUNITED_COURTS_OVERVIEW": {
                return R.id.courts_overview_fragment;
            }
            case "ALLUNITED_COURTS_RESERVATIONS": {
                return R.id.courts_reservations_fragment;
            }
            case "ALLUNITED_SHIFTS": {
                return R.id.allunited_shifts_fragment;
            }
            case "ALLUNITED_ACTIVITIES": {
                return R.id.allunited_activities_fragment;
            }
            case "SCIPIO_PLEDGES": {
                return R.id.scipio_pledges_fragment;
            }
            case "CHURCH_PLEDGES": {
                return R.id.church_pledges_fragment;
            }
            case "LADDERLEAGUE": {
                return R.id.ladder_league_fragment;
            }
            case "ALLUNITED_COMPETITIONS": {
                return R.id.competitions_module_fragment;
            }
            case "SOCIAL": {
                return R.id.social_fragment;
            }
            case "GROUPS": {
                return R.id.groups_module_fragment;
            }
            // Choice by page and website counts: no pages or null pages gives web_view; 1 page
            // with exactly 1 website gives web_view; 1 page with 2 or more websites gives
            // website_page; 1 page with null or empty websites, or 2 or more pages, gives
            // websites_fragment.
            case "WEBSITES": {
                if (module.getPages() == null || module.getPages().isEmpty()) {
                    return R.id.web_view_fragment;
                } else if (module.getPages().size() == 1 && (module.getWebsites() != null && module.getWebsites().size() == 1)) {
                    return R.id.web_view_fragment;
                } else if (module.getPages().size() == 1 && (module.getWebsites() != null && module.getWebsites().size() > 1)) {
                    return R.id.website_page_fragment;
                } else {
                    return R.id.websites_fragment;
                }
            }
            case "DONATIONS": {
                return R.id.donations_fragment;
            }
            case "MOMENTS": {
                return R.id.moments_fragment;
            }
            case "LOCATIONS": {
                return R.id.locations_module_fragment;
            }
            case "BARTAB": {
                return R.id.bar_tab_fragment;
            }
            default: {
                if (module.getType().startsWith("ALLUNITED_PWA_")) {
                    return R.id.pwa_overview;
                } else {
                    return R.id.module_unavailable_fragment;
                }
            }
        }
    }

    /**
     * MY_EVENTS and MY_NOTIFICATIONS have fixed screens, and only MODULE items consult the module.
     * Null or other types, such as COMMUNITY_SWITCHER, get the unavailable screen.
     */
    private static int getFragmentId(CustomizationsMenuItem menuItem) {
        if (menuItem.type != null) {
            if (menuItem.type == CustomizationsMenuItemType.MY_EVENTS) {
                return R.id.my_events_fragment;
            } else if (menuItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                return R.id.my_notifications_fragment;
            } else if (menuItem.type == CustomizationsMenuItemType.MODULE) {
                return getFragmentId(DataController.getInstance().getModule(menuItem.module_id));
            }
        }

        return R.id.module_unavailable_fragment;
    }

    /**
     * The "module" key is always present, possibly holding null; module_id and the first page's id
     * are added only when the module and its pages exist.
     */
    private static Bundle getBundle(Module module) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);
        if (module != null) {
            bundle.putString("module_id", module.get_id());
            if (module.getPages() != null && !module.getPages().isEmpty()) {
                bundle.putString("page_id", module.getPages().get(0).get_id());
            }
        }

        return bundle;
    }

    /**
     * Sets up the bar's listeners, tint, items and community switcher view.
     */
    private void initBottomNavigationView() {
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemReselectedListener(this);

        // A primary color that ColorHelper does not classify as dark is replaced by txtBlue for
        // selected icons and labels.
        int accentColor = ColorHelper.getPrimaryColor(this);
        if (!ColorHelper.isDarkColor(accentColor)) {
            accentColor = ContextCompat.getColor(this, R.color.txtBlue);
        }
        setBottomNavigationSelectedIconColor(accentColor);

        // Item id and order are both i, so the item id doubles as the position into bottom and
        // navHostFragments. Null or untyped items still get an entry, with a null label and icon,
        // to keep the indices aligned.
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[i];
            String menuItemLabel = null;
            StateListDrawable menuItemIcon = null;
            if (menuItem != null && menuItem.type != null) {
                switch (menuItem.type) {
                    case MODULE: {
                        Module module = DataController.getInstance().getModule(menuItem.module_id);
                        if (module != null) {
                            menuItemLabel = module.getName();
                        }
                        break;
                    }
                    case MY_EVENTS: {
                        menuItemLabel = getResources().getString(Util.getEventString(getApplicationContext(), R.string.events_my_events, R.string.events_my_events_scipio));
                        break;
                    }
                    case MY_NOTIFICATIONS: {
                        menuItemLabel = getResources().getString(R.string.members_notifications_title);
                        break;
                    }
                    default:
                        break;
                }
                menuItemIcon = getIconSelectorDrawable(menuItem.iconFa);
            }

            bottomNavigationView.getMenu()
                    .add(Menu.NONE, i, i, menuItemLabel)
                    .setIcon(menuItemIcon);
        }

        // The Menu item is appended last with id bottom.length and a fixed icon code.
        StateListDrawable iconSelectorDrawable = getIconSelectorDrawable("FAR_f0c9");
        bottomNavigationView.getMenu()
                .add(Menu.NONE, customizationsMenu.bottom.length, customizationsMenu.bottom.length, R.string.common_menu)
                .setIcon(iconSelectorDrawable);

        // For a community switcher item, the item view's children are replaced by a
        // CommunitySwitcherView that fills it. This assumes the bar's first child is its menu view
        // and that child i of that view is item i.
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[i];
            if (menuItem != null && menuItem.type == CustomizationsMenuItemType.COMMUNITY_SWITCHER) {
                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(i);
                View superscript = new CommunitySwitcherView(this);
                superscript.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                itemView.removeAllViews();
                itemView.addView(superscript);
            }
        }
    }

    /**
     * Draws the same glyph twice: unselected in the regular typeface and selected in solid, or in
     * the brands typeface for both states when the code starts with "FAB". The selected state is
     * added first because StateListDrawable uses the first entry that matches, and the empty state
     * set matches everything.
     */
    private StateListDrawable getIconSelectorDrawable(String iconFa) {
        String faUnicodeSolid = FontAwesomeHelper.getUnicode(iconFa);

        Typeface typeFacePrimary;
        Typeface typeFaceSecondary;
        if (iconFa.startsWith("FAB")) {
            typeFacePrimary = FontHelper.getFont(this, R.font.fontawesome_brands);
            typeFaceSecondary = FontHelper.getFont(this, R.font.fontawesome_brands);
        } else {
            typeFacePrimary = FontHelper.getFont(this, R.font.fontawesome_regular);
            typeFaceSecondary = FontHelper.getFont(this, R.font.fontawesome_solid);
        }

        TextDrawable drawablePrimary = new TextDrawable(faUnicodeSolid);
        drawablePrimary.setTypeface(typeFacePrimary);
        drawablePrimary.setTextSize(bottomNavigationView.getItemIconSize());

        TextDrawable drawableSecondary = new TextDrawable(faUnicodeSolid);
        drawableSecondary.setTypeface(typeFaceSecondary);
        drawableSecondary.setTextSize(bottomNavigationView.getItemIconSize());

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, drawableSecondary);
        drawable.addState(new int[]{}, drawablePrimary);

        return drawable;
    }

    /**
     * A module that is a bottom tab is shown by switching to that tab. selectNavigationItem is
     * called directly and the item is only checked, so the access check and logging in
     * onNavigationItemSelected do not run on this path. Any other module goes through openModule.
     */
    public void navigateToModule(Module module) {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            if (module.get_id().equals(customizationsMenu.bottom[i].module_id)) {
                selectNavigationItem(i);
                bottomNavigationView.getMenu().getItem(i).setChecked(true);
                return;
            }
        }

        openModule(module.get_id());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The item id is the position. The Menu tab (position bottom.length) skips the module
        // checks.
        int position = item.getItemId();
        if (position < customizationsMenu.bottom.length) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[position];
            if (menuItem.type == CustomizationsMenuItemType.MODULE) {
                Module module = DataController.getInstance().getModule(menuItem.module_id);

                // The verification screen opens, but the tab is still selected below and the
                // method returns true, so the bar marks it selected while the host shows its
                // unavailable screen.
                if (!ModuleHelper.hasAccessToModule(module)) {
                    showUserAuthenticationActivity();
                }
                if (module != null) {
                    UtilStatistics.logViewModule(this, "MODULE", module.get_id());
                }
            }
        }

        selectNavigationItem(position);
        return true;
    }

    /**
     * The first content host is the base layer, and any other tab is layered over it in one back
     * stack entry named with the base host's tag. Popping that name inclusively first removes any
     * earlier tab switch, so at most one such entry exists. The isStateSaved guard is needed
     * because popping after state is saved throws IllegalStateException.
     */
    private void selectNavigationItem(int newSelectedFragmentIndex) {
        selectedFragmentIndex = newSelectedFragmentIndex;

        int firstContentMenuItemPosition = getFirstContentMenuItemPosition();

        Fragment firstContentFragment = navHostFragments.get(firstContentMenuItemPosition);
        if (!getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().popBackStack(firstContentFragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Selecting the first content tab needs nothing beyond the pop, which restores it. For
        // another tab, a detached host is attached immediately, then a back stack transaction
        // shows it, makes it primary and hides the base host.
        if (newSelectedFragmentIndex != firstContentMenuItemPosition) {
            Fragment selectedFragmentHost = navHostFragments.get(newSelectedFragmentIndex);

            if (!selectedFragmentHost.isAdded()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .attach(selectedFragmentHost)
                        .commitNowAllowingStateLoss();
            }

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .show(selectedFragmentHost)
                    .setPrimaryNavigationFragment(selectedFragmentHost);

            // The loop hides the first content host once for every other index, so the base host
            // ends up hidden under the selected tab.
            for (int i = 0; i < navHostFragments.size(); i++) {
                if (i != newSelectedFragmentIndex) {
                    transaction.hide(firstContentFragment);
                }
            }

            // Example with the first content tab at 0 and tab 2 selected: the "Main#0" entry is
            // popped, host 2 is attached, the host is shown and "Main#0" hidden, and a new
            // "Main#0" entry is pushed. Back later reverses the show and hide. commit is
            // asynchronous, unlike the commitNow calls above.
            transaction
                    .addToBackStack(firstContentFragment.getTag())
                    .commit();
        }

        hasNavigated = false;
    }

    /**
     * Reselecting a tab pops its own navigation stack back to, but not past, the graph's start
     * destination, returning the tab to its root screen.
     */
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        int position = item.getItemId();
        NavController navController = navHostFragments.get(position).getNavController();
        navController.popBackStack(navController.getGraph().getStartDestination(), false);
    }

    /**
     * Opens the module with the normal access check.
     */
    public void openModule(String moduleId) {
        openModule(moduleId, false);
    }

    /**
     * A null module, or an inaccessible one without the override, goes to verification and
     * remembers the id. The override lets onActivityResult open an inaccessible module afterwards,
     * but a module missing from DataController still leads back to verification.
     */
    public void openModule(String moduleId, boolean canOpenWhenUserAuthenticationRequired) {
        Module module = DataController.getInstance().getModule(moduleId);

        if (module == null || (!ModuleHelper.hasAccessToModule(module) && !canOpenWhenUserAuthenticationRequired)) {
            showUserAuthenticationActivity(moduleId);
        } else {
            int fragmentId = getFragmentId(module);
            Bundle bundle = getBundle(module);

            NavigationHelper.navigate(this, fragmentId, bundle);

            UtilStatistics.logViewModule(this, "MODULE", module.get_id());
        }
    }

    /**
     * After Back pops the tab switch entry while the bar still shows another tab, the bar is moved
     * back to the first content item. Example: on tab 2 with first content 0, Back removes
     * "Main#0", the selected id 2 differs from 0, and setSelectedItemId(0) runs the normal
     * selection path.
     */
    @Override
    public void onBackStackChanged() {
        int firstContentMenuItemPosition = getFirstContentMenuItemPosition();
        String firstContentMenuItemTag = navHostFragments.get(firstContentMenuItemPosition).getTag();
        if (bottomNavigationView.getSelectedItemId() != firstContentMenuItemPosition && !isOnBackStack(firstContentMenuItemTag)) {
            bottomNavigationView.setSelectedItemId(firstContentMenuItemPosition);
        }
    }

    /**
     * Matches back stack entries by name only, skipping unnamed entries.
     */
    private boolean isOnBackStack(String firstContentMenuItemTag) {
        for (int entry = 0; entry < getSupportFragmentManager().getBackStackEntryCount(); entry++) {
            FragmentManager.BackStackEntry backStackEntryAt = getSupportFragmentManager().getBackStackEntryAt(entry);
            if (backStackEntryAt.getName() != null && backStackEntryAt.getName().equals(firstContentMenuItemTag)) {
                return true;
            }
        }
        return false;
    }

    private void showUserAuthenticationActivity() {
        showUserAuthenticationActivity(null);
    }

    /**
     * Request code 1346 must match the check in onActivityResult. Launches from tabs pass null, so
     * no module is reopened afterwards.
     */
    private void showUserAuthenticationActivity(String moduleId) {
        userAuthenticationModuleId = moduleId;

        Intent intent = new Intent(this, VerificationRequiredActivity.class);
        startActivityForResult(intent, 1346);
    }

    /**
     * If the result carries a "membership" extra with RESULT_OK, that membership opens and the
     * tabs are not rebuilt. Otherwise the remembered module is reopened whatever the result code,
     * and only RESULT_OK rebuilds the locked tabs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1346) {
            if (data != null && data.hasExtra("membership") && resultCode == RESULT_OK) {
                AppendedMembership membership = (AppendedMembership) data.getSerializableExtra("membership");
                MembershipHelper.openMembership(this, membership);
            } else {
                if (userAuthenticationModuleId != null) {
                    openModule(userAuthenticationModuleId, true);
                }
                if (resultCode == RESULT_OK) {
                    updateUserAuthenticationNavigation();
                }
            }
        }
    }

    private void updateUserAuthenticationNavigation() {
        // Each locked host is attached, and hidden unless it is the first content host, before its
        // graph is reset. A detached host has no view, so it must be attached first, and hiding it
        // keeps the current tab on screen. The first content host is shown or hidden by the tab
        // back stack instead.
        // Reselecting the saved index then shows the right tab with its new start destination.
        for (int i : userAuthenticationPositions) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[i];
            Module module = DataController.getInstance().getModule(menuItem.module_id);
            int fragmentId = getFragmentId(menuItem);
            Bundle bundle = getBundle(module);

            NavHostFragment navHostFragment = navHostFragments.get(i);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction()
                    .attach(navHostFragment);
            if (i != getFirstContentMenuItemPosition()) {
                transaction.hide(navHostFragment);
            }
            transaction.commitNow();

            // getFragmentId is evaluated again here, so a module that has become accessible now
            // maps to its real screen instead of module_unavailable_fragment.
            setFragmentStartDestination(navHostFragment, fragmentId, bundle);
        }

        selectNavigationItem(selectedFragmentIndex);
    }

    /**
     * The top fragment in the selected host's child manager gets the first chance at Back. A web
     * view or hockey view steps back in its own history, and the locations screen deselects an
     * item or collapses its sheet. Anything else falls through to the default handling.
     */
    @Override
    public void onBackPressed() {
        Fragment selectedFragment = getSelectedFragment();
        List<Fragment> fragmentManagerFragments = selectedFragment.getChildFragmentManager().getFragments();
        if (!fragmentManagerFragments.isEmpty()) {
            Fragment fragment = fragmentManagerFragments.get(fragmentManagerFragments.size() - 1);
            if (fragment instanceof FragmentWebView) {
                FragmentWebView webView = (FragmentWebView) fragment;
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
            } else if (fragment instanceof FragmentHockeyDwf) {
                FragmentHockeyDwf hockeyDwf = (FragmentHockeyDwf) fragment;
                if (hockeyDwf.canGoBack()) {
                    hockeyDwf.goBack();
                    return;
                }
            } else if (fragment instanceof LocationsModuleFragment) {
                LocationsModuleFragment locationsModuleFragment = (LocationsModuleFragment) fragment;
                if (locationsModuleFragment.hasSelectedLocationItem()) {
                    locationsModuleFragment.deselectItem();
                    return;
                } else if (locationsModuleFragment.isBottomExpanded()) {
                    locationsModuleFragment.collapseBottomSheet();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * The badge shows when the string set stored under "<membership id>_notificationCounter" in
     * default preferences is non-empty. Nothing happens without a NOTIFICATIONS module or a
     * current membership.
     */
    public void updateNotificationsIcon() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (!ModuleHelper.hasModuleType("NOTIFICATIONS") || meMembership == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> notificationCounter = prefs.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<String>());
        boolean showNotificationsBadge = notificationCounter != null && !notificationCounter.isEmpty();

        BadgeDrawable notificationsBadgeDrawable = null;
        // The badge goes on the first MY_NOTIFICATIONS tab or, when there is none, on the Menu
        // item at bottom.length.
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            if (customizationsMenu.bottom[i].type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                notificationsBadgeDrawable = bottomNavigationView.getOrCreateBadge(i);
                break;
            }
        }

        if (notificationsBadgeDrawable == null) {
            notificationsBadgeDrawable = bottomNavigationView.getOrCreateBadge(customizationsMenu.bottom.length);
        }

        ColorStateList colorStateListIcon = bottomNavigationView.getItemIconTintList();
        // The badge color is derived from the selected icon tint, which is why
        // setBottomNavigationSelectedIconColor calls this method again after changing that tint.
        int selectedItemIconColor = colorStateListIcon != null ? colorStateListIcon.getColorForState(new int[]{android.R.attr.state_selected}, 0) : 0;
        int badgeColor = ColorHelper.getBadgeColor(this, selectedItemIconColor);

        // Bounces only when the badge goes from hidden to visible, not on every refresh.
        if (!notificationsBadgeDrawable.isVisible() && showNotificationsBadge) {
            startMyNotificationsBounceAnimation();
        }

        notificationsBadgeDrawable.setBackgroundColor(badgeColor);
        notificationsBadgeDrawable.setVisible(showNotificationsBadge);
    }

    /**
     * Shares the Menu item's badge with the notifications fallback, so both use the same drawable.
     */
    public void showMenuNotificationBadge() {
        if (MembershipHelper.shouldCheckPrivacySettings(this)) {
            ColorStateList colorStateListIcon = bottomNavigationView.getItemIconTintList();
            int selectedItemIconColor = colorStateListIcon != null ? colorStateListIcon.getColorForState(new int[]{android.R.attr.state_selected}, 0) : 0;
            BadgeDrawable menuBadgeDrawable = bottomNavigationView.getOrCreateBadge(customizationsMenu.bottom.length);
            int badgeColor = ColorHelper.getBadgeColor(this, selectedItemIconColor);
            menuBadgeDrawable.setBackgroundColor(badgeColor);
            menuBadgeDrawable.setVisible(true);
        }
    }

    /**
     * Removes the Menu badge entirely, including a notifications badge placed there as the
     * fallback.
     */
    public void hideMenuNotificationBadge() {
        bottomNavigationView.removeBadge(customizationsMenu.bottom.length);
    }

    /**
     * Animates the first child of the MY_NOTIFICATIONS item view. Nothing animates when there is
     * no such tab, even though the badge then sits on the Menu item.
     */
    private void startMyNotificationsBounceAnimation() {
        View childAt = bottomNavigationView.getChildAt(0);
        if (childAt instanceof BottomNavigationMenuView) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) childAt;

            Integer myNotificationsIndex = null;
            for (int i = 0; i < customizationsMenu.bottom.length; i++) {
                if (customizationsMenu.bottom[i].type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                    myNotificationsIndex = i;
                    break;
                }
            }

            if (myNotificationsIndex != null) {
                View viewAt = bottomNavigationMenuView.getChildAt(myNotificationsIndex);
                if (viewAt instanceof BottomNavigationItemView) {
                    BottomNavigationItemView bottomNavigationItemView = (BottomNavigationItemView) viewAt;

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
                    bottomNavigationItemView.getChildAt(0).startAnimation(animation);
                }
            }
        }
    }

    /**
     * A finishing activity, such as one redirected to the splash screen, skips the pending
     * notification. The application is told this is the current activity, and an in-app update
     * already in progress is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            handleNotification();
        }

        Context applicationContext = getApplicationContext();
        if (applicationContext instanceof SocieApplication) {
            ((SocieApplication) applicationContext).setCurrentActivity(this);
        }

        checkInAppUpdateState();
    }

    /**
     * The pending notification is consumed once and always cleared, so a later resume does not
     * open it again.
     */
    private void handleNotification() {
        Notification notification = DataController.getInstance().getNotification();
        if (notification != null) {
            NotificationHelper.openNotification(this, notification, false);
            UtilAnalytics.logEvent(this, "NOTIFICATION_OPENED", "notification_id", notification._id);
        }
        DataController.getInstance().setNotification(null);
    }

    public void openMyNotificationsModule() {
        openNotificationModule(CustomizationsMenuItemType.MY_NOTIFICATIONS, null);
    }

    public void openNotificationModule(String moduleId) {
        openNotificationModule(CustomizationsMenuItemType.MODULE, moduleId);
    }

    /**
     * Selects the first bottom item of the given type whose module_id is null or equals moduleId,
     * ignoring case. Otherwise the Menu tab is selected; setSelectedItemId runs
     * selectNavigationItem, which attaches the Menu host synchronously before its NavController is
     * used to open the target there.
     */
    private void openNotificationModule(CustomizationsMenuItemType customizationsMenuItemTypeModule, String moduleId) {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuItem = customizationsMenu.bottom[i];
            if (customizationsMenuItemTypeModule == customizationsMenuItem.type && (customizationsMenuItem.module_id == null || moduleId.equalsIgnoreCase(customizationsMenuItem.module_id))) {
                bottomNavigationView.setSelectedItemId(i);
                return;
            }
        }

        bottomNavigationView.setSelectedItemId(customizationsMenu.bottom.length);
        NavController navController = navHostFragments.get(customizationsMenu.bottom.length).getNavController();

        if (customizationsMenuItemTypeModule == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
            navController.navigate(R.id.my_notifications_fragment);
        } else if (customizationsMenuItemTypeModule == CustomizationsMenuItemType.MODULE) {
            openModule(moduleId);
        }
    }

    /**
     * Returns the host at selectedFragmentIndex; the index is the bar position, so the Menu host
     * is returned when the Menu tab is selected.
     */
    public NavHostFragment getSelectedFragment() {
        return navHostFragments.get(selectedFragmentIndex);
    }

    public boolean hasNavigated() {
        return hasNavigated;
    }

    public void setBottomNavigationBackgroundColor(int color) {
        bottomNavigationView.setBackgroundColor(color);
    }

    /**
     * Two-state list: the selected state gets the given color and every other state gets
     * tabUnselected. It is applied to both icons and labels, then the notification badge is
     * recolored to match.
     */
    public void setBottomNavigationSelectedIconColor(int color) {
        int navigationIconColors[] = new int[]{
                color,
                ContextCompat.getColor(this, R.color.tabUnselected)
        };

        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, navigationIconColors);

        bottomNavigationView.setItemIconTintList(colorStateList);
        bottomNavigationView.setItemTextColor(colorStateList);
        updateNotificationsIcon();
    }

    public void setBottomNavigationVisibility(int visibility) {
        bottomNavigationView.setVisibility(visibility);
    }

    /**
     * After each back stack change in a host, only the last fragment in its child manager stays
     * important for accessibility; earlier ones are hidden with their descendants, so a screen
     * reader does not read screens underneath.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static final class OnGoogleTalkBackBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        private final FragmentManager fragmentManager;

        private OnGoogleTalkBackBackStackChangedListener(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void onBackStackChanged() {
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                View fragmentView = fragmentManager.getFragments().get(i).getView();
                if (fragmentView != null) {
                    if (i == fragmentManager.getFragments().size() - 1) {
                        fragmentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    } else {
                        fragmentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class MembershipsSnackbarRunnable implements Runnable {

        @Override
        public void run() {
            if (hasCommunitySwitcher() && DataController.getInstance().getMeMemberships().size() <= 1) {
                return;
            }

            if (DataController.getInstance().getMeMemberships().size() <= 1 && SocieAuthHandler.getInstance().getCommunityCount() <= 1) {
                return;
            }

            CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout);
            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "", BaseTransientBottomBar.LENGTH_LONG);
            snackbar.setAnchorView(bottomNavigationView);
            snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);

            final GestureDetector gestureDetector = new GestureDetector(MainActivity.this, new SnackbarGestureListener(snackbar));

            SignedInAsView signedInAsView = new SignedInAsView(MainActivity.this);
            signedInAsView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

            Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
            snackbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.transparent));
            snackbarLayout.setPadding(0, 0, 0, 0);
            snackbarLayout.removeAllViews();
            snackbarLayout.addView(signedInAsView);

            snackbar.show();
        }
    }

    /**
     * Dismisses on a mostly vertical, downward fling faster than DISMISS_SNACKBAR_VELOCITY.
     * Example: velocityY 800 with velocityX 200 dismisses; velocityY -800, which is upward, does
     * not.
     */
    private static final class SnackbarGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final Snackbar snackbar;

        private SnackbarGestureListener(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityY) > Math.abs(velocityX) && velocityY > DISMISS_SNACKBAR_VELOCITY) {
                snackbar.dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * Shows CheckPrivacyFragment as a dialog tagged CHECK_PRIVACY when showPrivacyOnboarding
     * allows it.
     */
    private void initPrivacyOnboarding() {
        if (showPrivacyOnboarding()) {
            CheckPrivacyFragment fragment = new CheckPrivacyFragment();
            fragment.show(getSupportFragmentManager(), "CHECK_PRIVACY");
        }
    }

    /**
     * True only with a current membership whose privacy was never modified, a community that does
     * not hide profiles, a non-AllUnited app type and a non-guest membership.
     */
    private boolean showPrivacyOnboarding() {
        Membership me = DataController.getInstance().getMeMembership();
        return me != null &&
                (me.getPrivacy() == null || me.getPrivacy().modified == null) &&
                !isCommunityPrivacyMemberSettingsProfileHidden() &&
                !Util.isAppTypeAllUnited(this) &&
                !SocieAuthHandler.isMeMembershipGuest();
    }

    /**
     * Each link in the chain is null-checked; any missing link counts as profiles not hidden.
     */
    private static boolean isCommunityPrivacyMemberSettingsProfileHidden() {
        Community community = DataController.getInstance().getCommunity();
        return community != null &&
                community.memberSettings != null &&
                community.memberSettings.privacy != null &&
                community.memberSettings.privacy.profilesHidden;
    }

    /**
     * Posted so the decor view has been measured; the max width becomes the smaller window side.
     * Example: a 1080 by 2280 decor view gives 1080.
     */
    private void initMaxWidthViewSize() {
        View maxWidthView = findViewById(R.id.max_width_view);
        if (maxWidthView != null && maxWidthView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            maxWidthView.post(() -> ((ConstraintLayout.LayoutParams) maxWidthView.getLayoutParams()).matchConstraintMaxWidth = Math.min(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight()));
        }
    }

    /**
     * Starts the immediate update flow when an update is available, immediate updates are allowed,
     * and either priority is 5 or staleness is at least DAYS_FOR_IMMEDIATE_UPDATE. Example:
     * priority 3 with 59 stale days does nothing; null staleness leaves only the priority test.
     */
    private void initInAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                Integer clientVersionStalenessDays = appUpdateInfo.clientVersionStalenessDays();
                if (appUpdateInfo.updatePriority() == 5
                        || (clientVersionStalenessDays != null && clientVersionStalenessDays >= DAYS_FOR_IMMEDIATE_UPDATE)) {

                    AppUpdateOptions appUpdateOptions = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();

                    appUpdateManager.startUpdateFlow(appUpdateInfo, this, appUpdateOptions);
                }
            }
        });
    }

    /**
     * When an immediate update was already started and the app returns to the foreground, the
     * update flow is shown again.
     */
    private void checkInAppUpdateState() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                AppUpdateOptions appUpdateOptions = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();

                appUpdateManager.startUpdateFlow(appUpdateInfo, this, appUpdateOptions);
            }
        });
    }

    /**
     * Shows the invite dialog for the code once the invite lookup succeeds.
     */
    private final class InviteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteResponse> {
        private final String inviteCode;

        private InviteResponseListener(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        @Override
        public void onResponse(InviteResponse inviteResponse) {
            InviteCodeHelper.showInviteDialog(getSupportFragmentManager(), inviteCode, inviteResponse);
        }
    }

    /**
     * Returns the first MODULE, MY_EVENTS or MY_NOTIFICATIONS item, falling back to 0. Example:
     * [COMMUNITY_SWITCHER, MY_EVENTS, ...] gives 1. The array is scanned on every call.
     */
    private int getFirstContentMenuItemPosition() {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[i];
            if (menuItem != null) {
                if (menuItem.type == CustomizationsMenuItemType.MODULE ||
                        menuItem.type == CustomizationsMenuItemType.MY_EVENTS ||
                        menuItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {

                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * A new intent is only checked for an invite code; the menu read in onCreate is kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readInviteCode(intent);
    }

    /**
     * The helper invokes the callback with the code found in the intent, which then loads that
     * invite and hands the response to InviteResponseListener.
     */
    private void readInviteCode(Intent intent) {
        InviteCodeHelper.onInviteCode(this, intent, inviteCode -> {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new InviteResponseListener(inviteCode), this);
            volleyFeedLoader.getMeInvites(inviteCode);
        });
    }

    /**
     * setSelectedItemId fires onNavigationItemSelected, so the initial tab goes through the same
     * logging, access check and selection path as a user tap.
     */
    private void openFirsContentMenuItem() {
        bottomNavigationView.setSelectedItemId(getFirstContentMenuItemPosition());
    }

    private boolean hasCommunitySwitcher() {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem menuItem = customizationsMenu.bottom[i];
            if (menuItem != null && menuItem.type == CustomizationsMenuItemType.COMMUNITY_SWITCHER) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for a guest membership with at least one membership loaded.
     */
    private static boolean shouldShowLoggedInAsGuestUserDialog() {
        List<Membership> memberships = DataController.getInstance().getMeMemberships();
        return SocieAuthHandler.isMeMembershipGuest() && memberships != null && !memberships.isEmpty();
    }

    private void showLoggedInAsGuestUserDialog() {
        LoggedInAsGuestUserDialog dialog = new LoggedInAsGuestUserDialog(this);
        dialog.show();
    }
}
