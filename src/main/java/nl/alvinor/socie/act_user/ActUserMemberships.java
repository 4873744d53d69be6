/*
 * Lists the communities and memberships available to the signed-in user and lets them open, join
 * or leave one. Opening a membership stores "community_id" and "membership_id" in default
 * SharedPreferences and restarts at the splash screen in a cleared task. On each onResume the
 * screen either loads the list or, in a premium app with no stored membership, looks up the app's
 * community by package name and registers a guest membership. The public callbacks handle request
 * results: requestFailed maps HTTP status codes to retries, a new login or toasts. A 426 login
 * failure goes through the policy screen and returns via onActivityResult with request code 1347.
 */
package nl.alvinor.socie.act_user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act.user.ActPolicyChanges;
import nl.alvinor.socie.adapter.AdapterCommunities;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.module.account.MyAccountActivity;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserMemberships extends AppCompatActivity {

    /**
     * Default SharedPreferences, read for "appType" and used to store the chosen "community_id"
     * and "membership_id". Assigned in onCreate before anything reads it.
     */
    private SharedPreferences prefs;
    /**
     * Placeholder view switched between loading, noResults and hide, shown while requests run or
     * when there is nothing to list.
     */
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_memberships);

        initToolbar();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);
        loadingViewHelper.hideIcon();

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the list. The spinner is turned off only in
        // onMembershipsAvailable.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadMemberships();
                    }
                }
        );

        listView = findViewById(R.id.listView);

        // The empty default keeps equalsIgnoreCase from being called on null when no app type is
        // stored.
        String appType = prefs.getString("appType", "");

        // Only add dynamic button as footer when not in premium mode
        if(!Util.isPremiumApp(this)) {

            // Add search for community button
            RelativeLayout rlButtons = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_user_memberships_footer, null);

            // The first footer button opens community search, labelled for the current app type.
            TextView btnSearch = rlButtons.findViewById(R.id.btnAction1);
            btnSearch.setText(Util.getSearchForReadableAppType(this));

            rlButtons.findViewById(R.id.btnAction1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(ActUserMemberships.this, ActCommunitiesSearch.class));
                }
            });

            // Add create app button

            // base on apptype
            if(appType.equalsIgnoreCase("SOCIE")) {

                // For "SOCIE" the second button keeps its layout label. The other recognised types
                // below set their own label, and every branch opens the demo website.
                rlButtons.findViewById(R.id.btnAction2).setOnClickListener(

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Util.openDemoWebsite(ActUserMemberships.this);
                        }
                    }
                );

            } else if (Util.isAppTypeAllUnited(this)) {

                TextView btnCreate = rlButtons.findViewById(R.id.btnAction2);
                btnCreate.setText(R.string.user_memberships_create_app_allunited);

                rlButtons.findViewById(R.id.btnAction2).setOnClickListener(

                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Util.openDemoWebsite(ActUserMemberships.this);
                            }
                        }
                );

            } else if (Util.isAppType(this, "CHURCH")) {

                TextView btnCreate = rlButtons.findViewById(R.id.btnAction2);
                btnCreate.setText(R.string.user_memberships_create_app_scipio);

                rlButtons.findViewById(R.id.btnAction2).setOnClickListener(

                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Util.openDemoWebsite(ActUserMemberships.this);
                            }
                        }
                );

            } else if (Util.isAppType(this, "SCHOOLS")) {

                TextView btnCreate = rlButtons.findViewById(R.id.btnAction2);
                btnCreate.setText(R.string.user_memberships_create_app_apprentice);

                rlButtons.findViewById(R.id.btnAction2).setOnClickListener(

                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Util.openDemoWebsite(ActUserMemberships.this);
                            }
                        }
                );

            } else if (Util.isAppType(this, "MIDWIVES")) {

                TextView btnCreate = rlButtons.findViewById(R.id.btnAction2);
                btnCreate.setText(R.string.user_memberships_create_app_midwife);

                rlButtons.findViewById(R.id.btnAction2).setOnClickListener(

                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Util.openDemoWebsite(ActUserMemberships.this);
                            }
                        }
                );

            } else {

                // An app type that matches no branch gets no create button.
                rlButtons.findViewById(R.id.btnAction2).setVisibility(View.GONE);
            }

            // Added once in onCreate, before onMembershipsAvailable sets an adapter, because older
            // ListView versions require footers to be added first.
            listView.addFooterView(rlButtons);


        }

        UtilAnalytics.logScreen(this, "Communities", null, null);

        findViewById(R.id.my_account_button).setOnClickListener(new OnMyAccountClickListener());
    }

    private void initToolbar() {

        // textColor goes to the toolbar helper, but the title colour is then overridden with
        // txtPrimary, so the title shows in buttonColor.
        int textColor = ContextCompat.getColor(this, R.color.white);
        int buttonColor = ContextCompat.getColor(this, R.color.txtPrimary);

        ToolbarHelper.init(this, Util.getMyReadableAppType(this), textColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(buttonColor);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // When nothing lies below this activity in its task, for example after a cleared-task
        // start, the up arrow is hidden.
        if(isTaskRoot()) {
            ToolbarHelper.hideHomeAsUp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Premium apps automatically get fixed community
        if(Util.isPremiumApp(this) && prefs.getString("membership_id", null) == null) {

            // Premium app with no stored membership: fetch the communities for this app's base
            // package name. onCommunityByAppIdResult then either registers a membership or falls
            // back to the normal list.
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this);
            feedLoader.getCommunityByAppId(Util.getBasePackageName(this));

        } else {

            loadMemberships();
        }

        // Light status-bar icons exist only from API 23 (M). setSystemUiVisibility replaces any
        // other flags on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Shows the loading state and requests the user's memberships. onMembershipsAvailable or
     * requestFailed is expected to follow.
     */
    private void loadMemberships(){

        loadingViewHelper.loading();

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this);
        feedLoader.getMembershipsAvailable();
    }

    public void onMembershipsAvailable(List<UserMemberships> memberships) {

        String appType = prefs.getString("appType", "");
        // Views of a closing activity are left untouched.
        if(isFinishing() || appType == null) return;

        swipeRefreshLayout.setRefreshing(false);

        // An empty list shows the placeholder, with the user's email in its text. In non-premium
        // apps it also gets a search button and, for app types matched below, a create-app button.
        // Example: a "SOCIE" app with zero memberships shows both buttons, while a type matching
        // no branch shows only search.
        if(memberships.size() == 0) {

            loadingViewHelper.noResults();
            loadingViewHelper.setTitle(R.string.user_memberships_placeholder_empty_title);
            loadingViewHelper.setText(getString(R.string.user_memberships_placeholder_empty_subtitle, SocieAuthHandler.getInstance().getUserEmail()));

            if(!Util.isPremiumApp(this)) {

                loadingViewHelper.setButton1(this, ActCommunitiesSearch.class, Util.getSearchForReadableAppType(this));

                // base on apptype
                if (appType.equalsIgnoreCase("SOCIE")) {
                    loadingViewHelper.setButton2WithListener(R.string.user_memberships_create_app, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Util.openDemoWebsite(ActUserMemberships.this);
                        }
                    });
                } else if (Util.isAppTypeAllUnited(this)) {
                    loadingViewHelper.setButton2WithListener(R.string.user_memberships_create_app_allunited, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Util.openDemoWebsite(ActUserMemberships.this);
                        }
                    });
                } else if (Util.isAppType(this, "CHURCH")) {
                    loadingViewHelper.setButton2WithListener(R.string.user_memberships_create_app_scipio, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Util.openDemoWebsite(ActUserMemberships.this);
                        }
                    });
                } else if (Util.isAppType(this, "SCHOOLS")) {
                    loadingViewHelper.setButton2WithListener(R.string.user_memberships_create_app_apprentice, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Util.openDemoWebsite(ActUserMemberships.this);
                        }
                    });
                } else if (Util.isAppType(this, "MIDWIVES")) {
                    loadingViewHelper.setButton2WithListener(R.string.user_memberships_create_app_midwife, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Util.openDemoWebsite(ActUserMemberships.this);
                        }
                    });
                }
            }

        } else {

            loadingViewHelper.hide();
            // Non-empty results replace the adapter with a new one on every load.
            listView.setAdapter(new AdapterCommunities(this, memberships));
        }
    }

    /**
     * Builds one row per membership, in list order. Each row shows the full name of its appended
     * membership, or the membership's email address if there is none. Because the order matches,
     * the clicked index which points at the same entry in community.memberships.
     */
    public void showMembershipPicker(final UserMemberships community) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(community.community.name);

        List<String> items = new ArrayList<>();
        for(UserMemberships.MembershipsAvailableMembership membership : community.memberships) {
            if(membership.appendedMembership != null) {
                items.add(MembershipHelper.getFullName(this, membership.appendedMembership));
            } else {
                items.add(membership.emailAddress);
            }
        }

        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                UserMemberships.MembershipsAvailableMembership picked = community.memberships.get(which);
                // A row without an appended membership has no id to open, so clicking it only
                // closes the dialog.
                if(picked.appendedMembership == null) return;
                startCommunity(community.community._id, picked.appendedMembership._id);
            }
        });

        // Skips showing the dialog when the activity is finishing, because it would have no live
        // window.
        if(!isFinishing()) builder.show();
    }

    /**
     * apply writes asynchronously but updates the in-memory preferences at once, so later reads
     * already see both ids. The cleared task removes this list from the back stack.
     */
    public void startCommunity(String communityId, String membershipId) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("community_id", communityId);
        editor.putString("membership_id", membershipId);
        editor.apply();

        Intent intent = new Intent(this, ActSplashscreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Result from getCommunityByAppId
    public void onCommunityByAppIdResult(List<Community> communities) {

        // Takes the first community that is non-null, has account type "PREMIUM" (any case) and
        // allows guests. It registers a membership there, stores that community_id and stops.
        // Example: for [FREE, PREMIUM without guests, PREMIUM with guests] the third is picked. If
        // nothing matches, including an empty list, the normal list is loaded.
        for(Community community : communities) {

            if(community != null && community.getAccountType() != null && community.getAccountType().equalsIgnoreCase("PREMIUM") && community.isGuestAllowed()) {

                VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this);
                feedLoader.registerUserMemberships(community.get_id());

                SharedPreferences.Editor editor = prefs.edit();
                // Only the community id is stored here. membership_id is added in
                // onRegisterMembershipSuccess once a key id arrives.
                editor.putString("community_id", community.get_id());
                editor.apply();
                return;
            }
        }

        loadMemberships();
    }

    /**
     * Completes the pair that community_id started: a returned key id becomes membership_id and
     * the app restarts at the splash screen. A null key reloads the list instead.
     */
    public void onRegisterMembershipSuccess(KeyId keyId) {

        if(keyId != null) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("membership_id", keyId.get_id());
            editor.apply();

            Intent intent = new Intent(this, ActSplashscreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else {

            loadMemberships();
        }
    }

    /**
     * Confirmation before joining as a guest. Only the positive button acts; cancel just closes
     * the dialog.
     */
    public void showGuestDialog(final String community_id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.search_community_guest_dialog_title);
        builder.setMessage(R.string.search_community_guest_dialog_text);
        builder.setPositiveButton(R.string.search_community_guest_dialog_register, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                registerMembership(community_id);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        builder.show();
    }

    /**
     * community_id is stored before the request is sent, so onRegisterMembershipSuccess only has
     * to add the membership id.
     */
    public void registerMembership(String community_id) {

        loadingViewHelper.loading();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("community_id", community_id);
        editor.apply();

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this, community_id);
        feedLoader.registerUserMemberships(community_id);
    }


    /**
     * Leaving is refused with a toast when SocieAuthHandler reports the "user" role for this
     * community and membership. Otherwise a confirmation dialog is shown, with an extra warning
     * line for "CHURCH" apps.
     */
    public void removeMembership(final UserMemberships.MembershipsAvailableCommunity community, final String membership_id) {

        boolean hasUserRole = SocieAuthHandler.getInstance().hasRole(community._id, membership_id, "user");
        if(!hasUserRole) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);

            builder.setTitle(R.string.user_memberships_remove_membership_dialog_title);

            String message = getString(R.string.user_memberships_remove_membership_dialog_text);

            if(prefs.getString("appType", "").equalsIgnoreCase("CHURCH")) {
                message += "\n" + getString(R.string.user_memberships_remove_membership_dialog_warning);
            }

            builder.setMessage(message);

            builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // On confirm: show loading and send the delete. If the stored membership_id
                    // equals this one (ignoring case), remove it from the preferences. In a
                    // premium app, the next onResume then repeats the community lookup.
                    loadingViewHelper.loading();

                    VolleyFeedLoader feedLoader = new VolleyFeedLoader(ActUserMemberships.this, ActUserMemberships.this);
                    feedLoader.deleteUserMembership(membership_id);

                    String savedMembershipId = prefs.getString("membership_id", null);
                    if (savedMembershipId != null && savedMembershipId.equalsIgnoreCase(membership_id)) {

                        SharedPreferences.Editor editor = prefs.edit();

                        editor.remove("membership_id");

                        editor.apply();
                    }
                }
            });
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();

        } else {

            Toast.makeText(this, R.string.user_memberships_remove_membership_unable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the auth token, then reopens this screen in a cleared task.
     * overridePendingTransition(0, 0) removes the transition animation, so the reload looks like
     * it happens in place.
     */
    public void deleteUserMembershipResult() {

        SocieAuthHandler.getInstance().refreshToken(this);

        // Start the activity over
        Intent intent = new Intent(this, ActUserMemberships.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Reached after the new login that a 401 in requestFailed starts; the list is simply requested
     * again.
     */
    public void onLoginSocieSuccess() {

        loadMemberships();
    }

    public void onLoginSocieFailed(int statusCode, ErrorMessage errorMessage) {

        // 426: a changed policy has to be accepted first
        if (statusCode == 426) {

            // Request code 1347 links the policy screen's result to onActivityResult, and the
            // error message is passed on to that screen.
            Intent privacyPolicyIntent = new Intent(this, ActPolicyChanges.class);
            privacyPolicyIntent.putExtra("errorMessage", errorMessage);
            startActivityForResult(privacyPolicyIntent, 1347);

        } else {

            // Other failures show the server message, or a fallback if there is none, then open
            // ActStart and finish this screen. Unlike the cleared-task starts elsewhere, any
            // activities below this one stay on the stack.
            if (errorMessage != null && errorMessage.getErrorMessage() != null) {

                Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(this, R.string.login_reset_error, Toast.LENGTH_LONG).show();
            }

            startActivity(new Intent(this, ActStart.class));
            finish();
        }


    }

    /**
     * Ignored once the activity is finishing. A 500 immediately loads again. A 404 sets the
     * empty-list title and text on the placeholder. A 401 starts a new login, whose result the
     * onLoginSocie callbacks handle. A 400, a 403 and any other code show the same short toast.
     */
    public void requestFailed(int statusCode) {

        if(isFinishing()) return;

        if (statusCode == 500 ) {

            loadMemberships();

        } else if (statusCode == 404) {

            loadingViewHelper.setTitle(R.string.user_memberships_placeholder_empty_title);
            loadingViewHelper.setText(getString(R.string.user_memberships_placeholder_empty_subtitle, SocieAuthHandler.getInstance().getUserEmail()));

        } else if (statusCode == 400) {

            Toast.makeText(this, getString(R.string.common_request_failed), Toast.LENGTH_SHORT).show();

        } else if (statusCode == 401) {

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this);
            feedLoader.loginSocie();

        } else if (statusCode == 403) {

            Toast.makeText(this, getString(R.string.common_request_failed), Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(this, getString(R.string.common_request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the policy request is handled here. RESULT_OK with data retries the login with the
        // accepted policy "type" extra. Cancel, or missing data, logs out and removes the
        // preferences. super still runs for every request code.
        if (requestCode == 1347) {

            // After policy has changed
            if (resultCode == RESULT_OK && data != null) {

                // Try again with new policy
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, this);
                feedLoader.loginAcceptPolicy(data.getStringExtra("type"));
            } else {

                SocieAuthHandler.getInstance().logoutAndRemovePreferences(this);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the account screen on top of this one without finishing it.
     */
    private class OnMyAccountClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent myAccountIntent = new Intent(ActUserMemberships.this, MyAccountActivity.class);
            startActivity(myAccountIntent);

        }
    }
}
