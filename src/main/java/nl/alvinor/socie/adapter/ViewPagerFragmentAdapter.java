/*
 * Serves ViewPager2 pages from the list given to setViewPages; both the page count and each
 * position's fragment come from that list.
 */
package nl.alvinor.socie.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

import nl.alvinor.socie.model.base.ViewPagerData;

/**
 * ViewPager2 pages taken from a list of ViewPagerData; each page shows the fragment of its entry.
 */
public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

    private ArrayList<ViewPagerData> viewPages = new ArrayList<>();

    public ViewPagerFragmentAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public void setViewPages(@NonNull ArrayList<ViewPagerData> viewPages) {
        // The caller's list itself is kept, so changes made to it later reach the pager only after
        // another notify.
        this.viewPages = viewPages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return viewPages.get(position).getFragment();
    }

    @Override
    public int getItemCount() {
        return viewPages.size();
    }
}
