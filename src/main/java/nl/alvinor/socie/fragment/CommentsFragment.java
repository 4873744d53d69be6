/*
 * Shows a tabbed screen of comments and emoji reactions for one item, identified by the idKey and
 * idValue arguments. When the view is created, it checks the user's role and the required
 * arguments, then fills a ViewPager with zero, one or two child fragments depending on idKey. It
 * sets the toolbar title from stored data for that item. It hides the activity's bottom navigation
 * while shown and shows it again when it stops being the primary navigation fragment.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.util.Util;

public class CommentsFragment extends Fragment {
    private String idKey;
    private String idValue;

    public CommentsFragment() {
        super(R.layout.activity_comments);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SocieAuthHandler auth = SocieAuthHandler.getInstance();
        // Leaves the screen unless the user has the "user" role and both id arguments are present;
        // in that case idKey and idValue stay null. requireArguments() throws if the fragment has
        // no arguments bundle at all.
        if (!auth.hasRole("user") || requireArguments().getString("idKey") == null || requireArguments().getString("idValue") == null) {
            NavigationHelper.navigateUp(getContext());
            return;
        }

        String moduleId = requireArguments().getString("module_id");
        String pageId = requireArguments().getString("page_id");
        idKey = requireArguments().getString("idKey");
        idValue = requireArguments().getString("idValue");
        String commentId = requireArguments().getString("comment_id");

        // Must run after idKey and idValue are assigned, because getToolbarName reads them.
        initToolbar();

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        ViewPager vp = view.findViewById(R.id.viewpager);
        vp.setAdapter(adapter);


        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.btnPrimaryYellow));
        tabLayout.setupWithViewPager(vp);

        // The comments tab is added only for these five module keys. If the "group" argument is
        // absent, null is passed on.
        if (idKey.equalsIgnoreCase("moments") || idKey.equalsIgnoreCase("news") || idKey.equalsIgnoreCase("documents") || idKey.equalsIgnoreCase("photos") || idKey.equalsIgnoreCase("birthdays")) {
            AppendedGroup group = (AppendedGroup) requireArguments().getSerializable("group");

            adapter.addFragment(FragmentComments.newInstanceGroupsModule(moduleId, pageId, idKey, idValue, commentId, group), getString(R.string.common_comments));
        }

        // The emoji tab also covers "comments". For example, "news" yields two tabs, "comments"
        // only the emoji tab, and any other key none.
        if (idKey.equalsIgnoreCase("moments") || idKey.equalsIgnoreCase("news") || idKey.equalsIgnoreCase("documents") || idKey.equalsIgnoreCase("birthdays") || idKey.equalsIgnoreCase("photos") || idKey.equalsIgnoreCase("comments")) {
            adapter.addFragment(FragmentEmoji.newInstance(moduleId, idKey, idValue), getString(R.string.common_emojis));
        }

        // A single tab hides the tab strip. With no tabs the strip stays visible but empty.
        if(adapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // Index 1 is the emoji tab only when both tabs were added; the jump is made without
        // animation.
        if (adapter.getCount() == 2 && requireArguments().getBoolean("toPageEmoji", false)) {
            vp.setCurrentItem(1, false);
        }

        // Refreshes the pager and the linked tabs, because the fragments were added after
        // setAdapter.
        adapter.notifyDataSetChanged();

        updateBottomNavigationVisiblity(false);
    }

    private void initToolbar() {
        int navigationColor = ContextCompat.getColor(requireContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, navigationColor);

        toolbar.setTitle(getToolbarName());
    }

    /**
     * Falls back to the generic comments title whenever the lookup finds nothing or an empty name.
     * A moment with a non-empty group_id is titled by its group's name; otherwise it uses the
     * member's full name.
     */
    private String getToolbarName() {
        if (idKey != null) {
            if (idKey.equalsIgnoreCase("moments")) {
                Moment moment = DataController.getInstance().getMoment(idValue);
                if (moment != null) {
                    String name;
                    if (moment.group_id != null && moment.group_id.length() > 0) {
                        name = GroupHelper.getName(getContext(), moment.appendedGroup);
                    } else {
                        name = MembershipHelper.getFullName(getContext(), moment.appendedMembership);
                    }

                    if (name != null && name.length() > 0) {
                        return getString(R.string.moments_post_of, name);
                    }
                }
            } else if (idKey.equalsIgnoreCase("news")) {
                // Assumes the stored item for this id is a News object.
                News news = (News) DataController.getInstance().getStoredItem(idValue);
                if (news != null && news.getTitle() != null && news.getTitle().length() > 0) {
                    return news.getTitle();
                }
            } else if (idKey.equalsIgnoreCase("documents")) {
                Document document = (Document) DataController.getInstance().getStoredItem(idValue);
                if (document != null && document.getTitle() != null && document.getTitle().length() > 0) {
                    return document.getTitle();
                }
            } else if (idKey.equalsIgnoreCase("birthdays")) {
                // The name comes straight from the "birthday_name" argument, not from stored data.
                return getString(R.string.birthdays_of, requireArguments().getString("birthday_name"));
            } else if ("comments".equalsIgnoreCase(idKey)) {
                return getString(R.string.common_emojis);
            }
        }
        return getString(R.string.common_comments);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Does nothing until the view exists. When the fragment is primary, the bottom navigation
        // is hidden; otherwise it is shown again.
        if (getView() != null) {
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
            updateBottomNavigationVisiblity(!isPrimaryNavigationFragment);
        }
    }

    private void updateBottomNavigationVisiblity(boolean isVisible) {
        // Has no effect unless the hosting activity is a MainActivity.
        Activity a = Util.getActivityByContext(getContext());
        if (a instanceof MainActivity) {
            MainActivity ma = (MainActivity) a;
            if (isVisible) {
                ma.setBottomNavigationVisibility(View.VISIBLE);
            } else {
                ma.setBottomNavigationVisibility(View.GONE);
            }
        }
    }
}
