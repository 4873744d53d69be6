/*
 * Tabbed pager container: a ViewPager2 whose fragment adapter is built from a parent fragment,
 * with a TabLayout kept in step by a TabLayoutMediator. setParentFragment must be called first,
 * because setPages and setTabLayoutMediator both do nothing while the adapter is null. Tab labels
 * come from the page list kept here, which onTabCreate reads by position.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.ViewPagerFragmentAdapter;
import nl.alvinor.socie.model.base.ViewPagerData;

public class SocieViewPagerWidget extends FrameLayout {

    TabLayout tabLayout;
    ViewPager2 viewPager;
    ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    TabLayoutMediator tabLayoutMediator;
    ArrayList<ViewPagerData> viewPages;

    public SocieViewPagerWidget(@NonNull Context context) {
        this(context, null);
    }

    public SocieViewPagerWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.socie_view_pager_widget, this);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        viewPages = new ArrayList<>();
    }

    public void setTabLayoutMediator(){
        if(viewPagerFragmentAdapter != null) {
            // The mediator creates one tab per adapter page and calls onTabCreate for each one to
            // set its text.
            tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, this::onTabCreate);
            tabLayoutMediator.attach();
        }
    }

    public void setParentFragment(@NonNull Fragment parentFragment) {
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(parentFragment);
        viewPager.setAdapter(viewPagerFragmentAdapter);

        setTabLayoutMediator();
    }

    /**
     * The same list is stored here and handed to the adapter, so tab labels and page fragments
     * come from a single source.
     */
    public void setPages(@NonNull ArrayList<ViewPagerData> pages) {
        if(viewPagerFragmentAdapter != null) {
            viewPages = pages;
            viewPagerFragmentAdapter.setViewPages(pages);
        }
    }

    public void setSelectedPage(int position) {
        if(this.viewPages != null && position < this.viewPages.size())
        viewPager.post( new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
            };
        });
    }

    protected void onTabCreate(@NonNull final TabLayout.Tab tab, final int position) {
        if(viewPages != null && position < viewPages.size())
            tab.setText(viewPages.get(position).getLabel());
    }
}
