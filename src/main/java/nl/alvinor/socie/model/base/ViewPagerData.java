package nl.alvinor.socie.model.base;

import androidx.fragment.app.Fragment;

/**
 * A page of a view pager: the tab label and the fragment it shows.
 */
public class ViewPagerData {

    private String label;
    private Fragment fragment;

    public ViewPagerData(String label, Fragment fragment) {
        // The label can be changed later through setLabel; the fragment cannot.
        this.label = label;
        this.fragment = fragment;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
