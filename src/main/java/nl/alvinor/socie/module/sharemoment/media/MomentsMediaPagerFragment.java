/*
 * Hosts a two-tab pager for one module, read from the "module" argument. The media tab comes from
 * MomentsMediaFragment and the documents tab from MomentsDocumentsFragment.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.model.modules.Module;

public class MomentsMediaPagerFragment extends AbstractViewPagerFragment {

    private Module module;

    public MomentsMediaPagerFragment() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            module = (Module) getArguments().getSerializable("module");
        }

        setToolbarTitle(getString(R.string.moments_media_and_documents));

        Collection<Fragment> fragments = new ArrayList<>();

        // Fragments and labels are added in the same order, so tab i gets label i. Without a
        // module both lists stay empty and no pages are set.
        if (module != null) {
            fragments.add(MomentsMediaFragment.newInstance(module));
            fragments.add(MomentsDocumentsFragment.newInstance(module));
        }

        Collection<String> tabLabels = new ArrayList<>();

        if (module != null) {
            tabLabels.add(getString(R.string.common_media));
            tabLabels.add(getString(R.string.common_documents));
        }

        setTabPageFragments(fragments, tabLabels);
    }
}
