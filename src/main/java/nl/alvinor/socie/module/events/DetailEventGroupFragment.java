/*
 * Shows the memberships of an event's group, split into present, absent and maybe tabs. The
 * fragment arguments give the group id, the event name, which categories exist and which tab to
 * open; without a group id it navigates back. The group comes from DataController's cache. Each
 * time the screen resumes, it requests the group's memberships, sorts them by category and hands
 * each list to its tab's fragment. The tab bar is colored from the primary color.
 */
package nl.alvinor.socie.module.events;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentGroupMemberships;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailEventGroupFragment extends Fragment {
    /**
     * The latest server response, kept so updateMemberships can sort it by category.
     */
    private GroupMembershipResponse[] groupMemberships;
    private Group group;

    /**
     * All three are created even when a category has no tab, so updateMemberships can fill each
     * one without checks.
     */
    private FragmentGroupMemberships fragmentMembershipsPresent;
    private FragmentGroupMemberships fragmentMembershipsAbsent;
    private FragmentGroupMemberships fragmentMembershipsMaybe;

    public DetailEventGroupFragment() {
        super(R.layout.activity_detail_event_groups);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (requireArguments().getString("group_id") != null) {
            String groupId = requireArguments().getString("group_id");
            String eventName = requireArguments().getString("eventName");
            boolean isCategoryPresent = requireArguments().getBoolean("isCategoryPresent", false);
            boolean isCategoryAbsent = requireArguments().getBoolean("isCategoryAbsent", false);
            boolean isCategoryMaybe = requireArguments().getBoolean("isCategoryMaybe", false);
            String selectedCategory = requireArguments().getString("selectedCategory");

            group = DataController.getInstance().getGroup(groupId);

            ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar), eventName);

            // Init view pager
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            ViewPager viewPager = requireView().findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            // Keeps two pages on each side alive, so with three tabs all of them stay built.
            viewPager.setOffscreenPageLimit(2);

            // Set up tabs
            TabLayout tabLayout = requireView().findViewById(R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);

            // Init fragments
            fragmentMembershipsPresent = FragmentGroupMemberships.newInstance();
            fragmentMembershipsAbsent = FragmentGroupMemberships.newInstance();
            fragmentMembershipsMaybe = FragmentGroupMemberships.newInstance();

            // Tabs are added only for enabled categories, so this map records each one's position;
            // with present disabled and the other two enabled, ABSENT gets 0 and MAYBE gets 1.
            int index = 0;
            HashMap<String, Integer> tabIndex = new HashMap<>();

            if (isCategoryPresent) {
                adapter.addFragment(fragmentMembershipsPresent, getString(R.string.event_present));
                tabIndex.put("PRESENT", index);
                index++;
            }
            if (isCategoryAbsent) {
                adapter.addFragment(fragmentMembershipsAbsent, getString(R.string.event_absent));
                tabIndex.put("ABSENT", index);
                index++;
            }
            if (isCategoryMaybe) {
                adapter.addFragment(fragmentMembershipsMaybe, getString(R.string.event_maybe));
                tabIndex.put("MAYBE", index);
            }

            viewPager.setAdapter(adapter);

            // A selectedCategory that has no tab, or is null, opens the first tab.
            int i = tabIndex.containsKey(selectedCategory) ? tabIndex.get(selectedCategory) : 0;
            viewPager.setCurrentItem(i, false);

            // The literal "null" is logged when the group is not in the cache.
            String group_id = group != null ? group.get_id() : "null";
            UtilAnalytics.logScreen(getContext(), "Calendar Group", "group_id", group_id);
        }
        else {
            // With no group id there is nothing to show; initTabLayout below still runs on this
            // path.
            NavHostFragment.findNavController(this).navigateUp();
        }

        initTabLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the lists are refreshed after returning to the screen.
        loadMemberships();
    }

    private void loadMemberships() {
        VolleyFeedLoader.SocieVolleyFeedListener<GroupMembershipResponse[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<GroupMembershipResponse[]>(getContext()) {
            @Override
            public void onResponse(GroupMembershipResponse[] responseData) {
                groupMemberships = responseData;
                updateMemberships();
            }
        };

        // With no cached group, no request is made and every tab stays empty.
        if (group != null) {
            new VolleyFeedLoader(listener, getContext()).getGroupMemberships(group.get_id());
        }
    }

    private void updateMemberships() {
        ArrayList<Membership> memberships;
        ArrayList<Membership> presentMemberships = new ArrayList<>();
        ArrayList<Membership> absentMemberships = new ArrayList<>();
        ArrayList<Membership> maybeMemberships = new ArrayList<>();

        // Each response becomes a Membership carrying only its id and appended membership. It goes
        // into the list of its category, and a category outside the three is skipped.
        for (GroupMembershipResponse groupMembership : groupMemberships) {
            memberships = null;

            Membership membership = new Membership();
            membership.set_id(groupMembership.membership_id);
            membership.appendedMembership = groupMembership.appendedMembership;
            switch (groupMembership.category) {
                case PRESENT:
                    memberships = presentMemberships;
                    break;

                case ABSENT:
                    memberships = absentMemberships;
                    break;

                case MAYBE:
                    memberships = maybeMemberships;
                    break;
            }

            if (memberships != null) {
                memberships.add(membership);
            }
        }

        fragmentMembershipsPresent.setMemberships(presentMemberships);
        fragmentMembershipsAbsent.setMemberships(absentMemberships);
        fragmentMembershipsMaybe.setMemberships(maybeMemberships);
    }

    private void initTabLayout() {
        TabLayout tabLayout = requireView().findViewById(R.id.tabLayout);
        if (tabLayout != null) {

            // Tab text is white on a dark primary color and primary text color otherwise;
            // unselected tabs use alpha 148 of 255, about 58 percent opacity.
            int mainColor = ColorHelper.getPrimaryColor(getContext());
            int textColor = ContextCompat.getColor(getContext(), ColorHelper.isDarkColor(mainColor) ? R.color.white : R.color.txtPrimary);

            tabLayout.setBackgroundColor(mainColor);
            tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(textColor, 148), textColor);
            tabLayout.setSelectedTabIndicatorColor(textColor);
        }
    }
}
