/*
 * Hosts a set of child fragments in a ViewPager2 and shows them either as tabs or as a vertical
 * list of clickable page entries. Views are looked up in onViewCreated. The adapter, tab mediator
 * and toolbar are built in init, which the base class runs on the first onStart of each view.
 * Callers replace the content through setTabPageFragments or setListPageFragments. Both refill the
 * shared fragments and tabNames lists that the adapter and tab strategy read, then notify the
 * adapter if it already exists.
 */
package nl.alvinor.socie.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewPagerHelper;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.widget.button.option.AdminOptionWidget;

public abstract class AbstractViewPagerFragment extends AbstractSocieFragment {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    private LinearLayout tabStyleLayout;
    private LinearLayout listStyleLayout;

    /**
     * Backing lists shared with the adapter and the tab strategy. They are final and refilled in
     * place, so the adapter always reads the current contents.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tabNames = new ArrayList<>();
    private final List<Page> pages = new ArrayList<>();

    /**
     * Null until init runs. The setters check it so they can be called before the pager is set up;
     * the adapter then reads the already filled list when it is created.
     */
    private ViewPagerAdapter adapter;

    public AbstractViewPagerFragment() {
        super(R.layout.view_pager_fragment);
    }

    public AbstractViewPagerFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        tabStyleLayout = view.findViewById(R.id.tab_style_layout);
        listStyleLayout = view.findViewById(R.id.list_style_layout);
    }

    @Override
    public void init() {
        initToolbar();
        initTabLayout();
        initViewPager();

        updateTabLayout();
    }

    /**
     * Looks the toolbar up on every call, so the view must exist.
     */
    protected void setToolbarTitle(CharSequence title) {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        toolbar.setTitle(title);
    }

    /**
     * Tab mode hides the list layout and shows the pages as swipeable tabs. It needs the view to
     * exist, because listStyleLayout is used without a null check.
     */
    public void setTabPageFragments(Collection<Fragment> fragments, Collection<String> tabNames) {
        listStyleLayout.setVisibility(View.GONE);
        setFragments(fragments, tabNames);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateTabLayout();
    }

    /**
     * List mode hides the tab layout and keeps pages, which supply the list entries. Titles become
     * the tab names, and the fragments still go to the pager.
     */
    public void setListPageFragments(Collection<Fragment> fragments, Collection<String> titles, Collection<Page> pages) {
        tabStyleLayout.setVisibility(View.GONE);
        setFragments(fragments, titles);

        this.pages.clear();
        this.pages.addAll(pages);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Replaces the earlier entries in listStyleLayout with one widget per page.
        updateListLayout(getContext());
    }

    /**
     * Copies the elements into the shared lists. The two collections are not checked against each
     * other, so a shorter name list leaves the trailing tabs blank.
     */
    private void setFragments(Collection<Fragment> fragments, Collection<String> tabNames) {
        this.fragments.clear();
        this.fragments.addAll(fragments);

        this.tabNames.clear();
        this.tabNames.addAll(tabNames);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Jumps to the position without the smooth-scroll animation.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        ToolbarHelper.init(toolbar);
    }

    private void initTabLayout() {
        int primaryColor = ColorHelper.getPrimaryColor(getContext());

        tabLayout.setBackgroundColor(primaryColor);

        // Only change tab indicator color and tab text if the primary color is not dark
        if (!ColorHelper.isDarkColor(primaryColor)) {
            int textSecondary = ContextCompat.getColor(getContext(), R.color.txtSecondary);
            int textPrimary = ContextCompat.getColor(getContext(), R.color.txtPrimary);

            tabLayout.setTabTextColors(textSecondary, textPrimary);
            tabLayout.setSelectedTabIndicatorColor(textPrimary);
        }
    }

    /**
     * The mediator is attached after setAdapter, so it creates one tab per adapter item and
     * recreates the tabs whenever the adapter is notified.
     */
    private void initViewPager() {
        adapter = new ViewPagerAdapter(this);

        viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, viewPager, new ViewPagerTabConfigurationStrategy()).attach();

        ViewPagerHelper.lowerSwipeSensitivity(viewPager);
    }

    /**
     * Shows the tab strip only for at least two pages and uses scrollable tabs above three. For
     * example, 1 page hides the strip, 3 pages give fixed tabs and 5 pages give scrollable tabs.
     * Before init the adapter is null, so the strip stays hidden.
     */
    private void updateTabLayout() {
        if (tabLayout != null) {
            if (adapter != null && adapter.getItemCount() > 1) {
                tabLayout.setVisibility(View.VISIBLE);

                if (adapter.getItemCount() > 3) { // Set tab mode to scrollable when there are more than 3 tabs
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the list from scratch on every call. Visibility depends on the adapter's fragment
     * count, not on the pages list. init does not call this method, so list mode set before init
     * leaves the list hidden.
     */
    private void updateListLayout(Context context) {
        if (listStyleLayout != null) {
            listStyleLayout.removeAllViews();

            if (adapter != null && adapter.getItemCount() > 1) {
                listStyleLayout.setVisibility(View.VISIBLE);

                for (Page page : pages) {
                    AdminOptionWidget adminOptionWidget = getAdminOptionWidget(context, page);

                    listStyleLayout.addView(adminOptionWidget);
                }
            } else {
                listStyleLayout.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    private AdminOptionWidget getAdminOptionWidget(Context context, Page page) {
        AdminOptionWidget adminOptionWidget = new AdminOptionWidget(context, null);
        adminOptionWidget.setTitleText(page.getName());
        adminOptionWidget.hideIcon();

        adminOptionWidget.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", page.getModule_id());
            bundle.putString("page_id", page.get_id());
            NavigationHelper.navigate(getContext(),R.id.website_page_fragment, bundle);
        });
        return adminOptionWidget;
    }

    /**
     * Turns user swiping between pages on or off; setCurrentItem still changes the page.
     */
    public void setUserInputEnabled(boolean enabled) {
        viewPager.setUserInputEnabled(enabled);
    }

    private class ViewPagerTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {

        @Override
        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // A position without a name gets empty text. For example, three fragments with two
            // names leave the third tab unlabeled.
            if (position < tabNames.size()) {
                tab.setText(tabNames.get(position));
            } else {
                tab.setText(null);
            }
        }

    }

    /**
     * Serves the stored fragment instances instead of creating new ones.
     */
    private final class ViewPagerAdapter extends FragmentStateAdapter {

        private ViewPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses each fragment's hash code as its id, so after notifyDataSetChanged the adapter
            // can match existing pages to list entries. containsItem must follow the same scheme.
            return fragments.get(position).hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            // Scans the current list for a matching hash code. An id that is no longer found lets
            // the adapter drop that page.
            for (Fragment fragment : fragments) {
                if (fragment.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }

    }

}
