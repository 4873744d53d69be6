/*
 * Shows a module's social media pages as tabs. The module comes from the "module" argument; each
 * page id it lists is resolved through the data controller and becomes one page fragment and one
 * tab title, then the toolbar gets the module name and the screen is logged.
 */
package nl.alvinor.socie.module.social_media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class SocialMediaFragment extends AbstractViewPagerFragment {
    private Module module;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read first because both setupPages and initToolbar depend on it.
        module = (Module) requireArguments().getSerializable("module");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(), "SOCIAL_MEDIA", null, null);
    }

    private void setupPages() {
        Collection<Fragment> pages = new ArrayList<>();
        Collection<String> pageTitles = new ArrayList<>();

        if (module.getPages() != null) {
            for (KeyId keyId : module.getPages()) {
                Page page = DataController.getInstance().getPage(keyId.get_id());
                // Unresolved ids are skipped for both lists together, keeping each title at the
                // same index as its fragment.
                if (page != null) {
                    pages.add(SocialMediaPageFragment.newInstance(page));
                    pageTitles.add(page.getName());
                }
            }
        }

        setTabPageFragments(pages, pageTitles);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            // Without a module the toolbar falls back to the overload that takes no name.
            ToolbarHelper.init(toolbar);
        }
    }
}
