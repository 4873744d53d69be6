/*
 * Full-screen variant of the media grid. It shows the toolbar the parent hides, colors it from an
 * optional "toolbar_color" argument, and applies that color to the status bar when the fragment
 * becomes primary.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;

public class MomentsMediaScreenFragment extends MomentsMediaFragment {

    private int toolbarColor;

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);

        toolbar.setVisibility(View.VISIBLE);

        if (getArguments() != null) {
            toolbarColor = getArguments().getInt("toolbar_color");
        }

        // A color of 0, which is also what an absent argument gives, selects the helper's default
        // styling.
        if (toolbarColor == 0) {
            ToolbarHelper.init(toolbar);
        } else {
            ToolbarHelper.init(toolbar, toolbarColor);
        }

        toolbar.setTitle(R.string.common_media);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Uses the color read in initToolbar, so if this runs before initToolbar it passes 0.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, toolbarColor);
    }
}
