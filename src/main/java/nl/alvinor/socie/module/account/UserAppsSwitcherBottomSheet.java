/*
 * A bottom sheet for switching to another of the user's memberships in the current community or to
 * another community. onCreate fills the header from the current membership and builds a vertical
 * "sign in as" list and a horizontal other-apps list. It then requests the available memberships
 * and feeds the same response to both adapters. The loading view is then swapped for the content,
 * and the other-apps section is hidden when its adapter has no items. The content view is set in
 * the constructor, so the views exist when onCreate looks them up.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public final class UserAppsSwitcherBottomSheet extends BottomSheetDialog {

    /**
     * Created eagerly, unlike userAppsAdapter, which needs the add-button flag and is built in
     * initOtherAppsRecyclerView.
     */
    private final UserMembershipsAdapter userMembershipsAdapter = new UserMembershipsAdapter();
    private AppendedMembership membership;
    private UserAppsAdapter userAppsAdapter;

    public UserAppsSwitcherBottomSheet(Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        setContentView(R.layout.user_apps_switcher_bottom_sheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a current membership the header is left unset.
        if (DataController.getInstance().getMeMembership() != null) {
            membership = DataController.getInstance().getMeMembership().appendedMembership;
        }
        // Looked up in every case, but only filled when a current membership exists.
        MyMembershipHeaderView myMembershipHeaderView = (MyMembershipHeaderView) findViewById(R.id.my_membership_header_view);
        if (membership != null) {
            myMembershipHeaderView.setMembership(membership);
            myMembershipHeaderView.setGuestUser(SocieAuthHandler.isMeMembershipGuest());
        }
        findViewById(R.id.cancel_button).setOnClickListener(new OnCancelClickListener());

        // Skipping the collapsed state makes the sheet open fully expanded and close without
        // stopping half way.
        expandBottomSheet();
        initSignInAsVisibility();
        initSignInAsText();
        initSignInAsRecyclerView();
        initOtherAppsText();
        initOtherAppsRecyclerView();
        loadUserMemberships();
    }

    private void expandBottomSheet() {
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initSignInAsVisibility() {
        // Visibility comes from the locally held memberships before the network response arrives:
        // more than one shows the group, while null or a single membership hides it.
        List<Membership> meMemberships = DataController.getInstance().getMeMemberships();
        View signInAsViewGroup = findViewById(R.id.sign_in_as_view_group);
        if (meMemberships != null && meMemberships.size() > 1) {
            signInAsViewGroup.setVisibility(View.VISIBLE);
        } else {
            signInAsViewGroup.setVisibility(View.GONE);
        }
    }

    private void initSignInAsText() {
        String signInAsAppName = "";
        String signInAsText = getContext().getString(R.string.user_memberships_sign_in_as, signInAsAppName);
        ((TextView) findViewById(R.id.sign_in_as_text_view)).setText(signInAsText);
    }

    private void initSignInAsRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemDecoration itemDecoration = new SocieDividerDecoration(getContext());
        RecyclerView signInAsRecyclerView = (RecyclerView) findViewById(R.id.sign_in_as_recycler_view);
        signInAsRecyclerView.setLayoutManager(linearLayoutManager);
        signInAsRecyclerView.setAdapter(userMembershipsAdapter);
        signInAsRecyclerView.addItemDecoration(itemDecoration);
    }

    private void initOtherAppsText() {
        String otherAppsText;
        // Checks run in order and the first matching app type picks the label; any other type gets
        // the generic "other apps" text.
        if (Util.isAppTypeAllUnited(getContext())) {
            otherAppsText = getContext().getString(R.string.common_other_clubs);
        } else if (Util.isAppType(getContext(), "CHURCH")) {
            otherAppsText = getContext().getString(R.string.common_other_churches);
        } else if (Util.isAppType(getContext(), "RKK")) {
            otherAppsText = getContext().getString(R.string.common_other_parishes);
        } else if (Util.isAppType(getContext(), "SCOUTING_NL")) {
            otherAppsText = getContext().getString(R.string.common_other_associations);
        } else {
            otherAppsText = getContext().getString(R.string.common_other_apps);
        }
        ((TextView) findViewById(R.id.other_apps_text_view)).setText(otherAppsText);
    }

    private void initOtherAppsRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        boolean isAddAppButtonVisible = isAddAppButtonVisible();
        userAppsAdapter = new UserAppsAdapter(this, isAddAppButtonVisible);
        RecyclerView appsRecyclerView = (RecyclerView) findViewById(R.id.apps_recycler_view);
        appsRecyclerView.setLayoutManager(linearLayoutManager);
        appsRecyclerView.setAdapter(userAppsAdapter);
    }

    private boolean isAddAppButtonVisible() {
        // Premium apps get no add tile.
        return !Util.isPremiumApp(getContext());
    }

    private void loadUserMemberships() {
        OnUserMembershipsLoadedListener userMembershipsListener = new OnUserMembershipsLoadedListener(getContext());
        new VolleyFeedLoader(userMembershipsListener, getContext()).getMembershipsAvailable();
    }

    private void updateOtherAppsVisibility() {
        TextView otherAppsTextView = (TextView) findViewById(R.id.other_apps_text_view);
        RecyclerView appsRecyclerView = (RecyclerView) findViewById(R.id.apps_recycler_view);
        if (isOtherAppsVisible()) {
            otherAppsTextView.setVisibility(View.VISIBLE);
            appsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            otherAppsTextView.setVisibility(View.GONE);
            appsRecyclerView.setVisibility(View.GONE);
        }
    }

    private boolean isOtherAppsVisible() {
        // The count includes the add tile, so the section stays visible with no other communities
        // whenever the add tile is shown.
        return userAppsAdapter.getItemCount() > 0;
    }

    private final class OnUserMembershipsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> {

        private OnUserMembershipsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(UserMemberships... response) {
            // Both adapters receive the same list and each filters it for itself.
            List<UserMemberships> userMemberships = Arrays.asList(response);
            userAppsAdapter.setUserMemberships(userMemberships);
            userMembershipsAdapter.setUserMemberships(userMemberships);
            // The loading view is replaced only here in onResponse; this listener does not
            // override failure handling.
            findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
            findViewById(R.id.content_view).setVisibility(View.VISIBLE);
            // Must follow setUserMemberships so the item count reflects the filtered list.
            updateOtherAppsVisibility();
        }
    }

    private class OnCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
