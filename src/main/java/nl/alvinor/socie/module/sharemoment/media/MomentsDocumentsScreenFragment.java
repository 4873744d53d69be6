/*
 * Shows the documents list as a standalone screen: the toolbar that the parent hides is shown
 * again with a documents title and, when a toolbar_color argument is set, in that color.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;

public class MomentsDocumentsScreenFragment extends MomentsDocumentsFragment {

    private int toolbarColor;

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);

        toolbar.setVisibility(View.VISIBLE);

        if (getArguments() != null) {
            toolbarColor = getArguments().getInt("toolbar_color");
        }

        // A color of 0, which is also what getInt returns when the argument is absent, keeps the
        // default toolbar styling.
        if (toolbarColor == 0) {
            ToolbarHelper.init(toolbar);
        } else {
            ToolbarHelper.init(toolbar, toolbarColor);
        }

        toolbar.setTitle(R.string.common_documents);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // Update the status bar color.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, toolbarColor);
    }
}
