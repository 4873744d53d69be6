/*
 * Builds a screen of website pages for a module passed as a serialized argument. Each page id the
 * module references is looked up in DataController, and ids with no page found are skipped. Every
 * page found becomes a SocialMediaPageFragment titled with its name. The module's pages style then
 * chooses tabs or a list.
 */
package nl.alvinor.socie.module.websites;

import android.os.Bundle;
import android.view.View;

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
import nl.alvinor.socie.module.social_media.SocialMediaPageFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class WebsitesFragment extends AbstractViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");

        initToolbar();
        // init, from the base class, is called before setupPages hands it the page fragments.
        init();
        setupPages();

        UtilAnalytics.logScreen(getContext(), "WEBSITES", null, null);
    }

    private void setupPages() {
        Collection<Fragment> pagesFragments = new ArrayList<>();
        Collection<String> pageNames = new ArrayList<>();
        // The three collections stay parallel: a page is added to all of them or to none, so the
        // same index refers to the same page in each.
        Collection<Page> pages = new ArrayList<>();

        if (module.getPages() != null) {
            for (KeyId keyId : module.getPages()) {
                Page page = DataController.getInstance().getPage(keyId.get_id());
                if (page == null) {
                    continue;
                }

                pagesFragments.add(SocialMediaPageFragment.newInstance(page));
                pageNames.add(page.getName());
                pages.add(page);
            }
        }

        // The comparison ignores case, so "tabs" also selects tabs. Any other style falls back to
        // the list layout, which also receives the Page objects.
        if (module.getPreferences().getPagesStyle().equalsIgnoreCase("TABS")) {
            setTabPageFragments(pagesFragments, pageNames);
        } else {
            setListPageFragments(pagesFragments, pageNames, pages);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        // Without a module the toolbar is set up without a title.
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }
}
