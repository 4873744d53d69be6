/*
 * Hosts one tab per media page of a module in a view pager and sets up the module's toolbar. It
 * reads the module id from its arguments and looks up the module and its pages in DataController.
 * Each page found becomes a PageFragment tab. The pages list mirrors the tab order, so the
 * selected tab index maps back to a page id. The toolbar menu opens the new-album dialog for the
 * current page or goes to notification settings. Becoming the primary navigation fragment rebuilds
 * the tabs when the module is flagged for update.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public final class MediaFragment extends AbstractViewPagerFragment {

    /**
     * Kept in the same order as the fragments passed to setTabPageFragments, so a pager index is
     * also an index into this list.
     */
    private final List<Page> pages = new ArrayList<>();

    private String moduleId;

    public MediaFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(), "MEDIA_ALBUMS", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        if (getContext() != null && isPrimaryNavigationFragment) {
            // removeObjectIdToUpdate returning true means the module was flagged as changed. The
            // tabs are then rebuilt from the current data; otherwise the existing tabs stay.
            if (DataController.getInstance().removeObjectIdToUpdate(moduleId)) {
                setupPages();
            }
        }
    }

    /**
     * Requires at least one page. With an empty list, pages.get throws, which is why the toolbar
     * handler checks isEmpty first.
     */
    public String getCurrentPageId() {
        return pages.get(getCurrentItem()).get_id();
    }

    private void setupPages() {
        // Clearing first stops a rebuild from appending a second copy of every page.
        pages.clear();

        Collection<Fragment> pageFragments = new ArrayList<>();
        Collection<String> pageTitles = new ArrayList<>();

        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null && module.getPages() != null) {
            // Page ids that DataController cannot resolve are skipped without a tab. For example,
            // three keys with the middle one missing give two tabs at indexes 0 and 1.
            for (KeyId keyId : module.getPages()) {
                Page page = DataController.getInstance().getPage(keyId.get_id());
                if (page != null) {
                    pages.add(page);

                    pageFragments.add(new PageFragment(moduleId, page.get_id()));
                    pageTitles.add(page.getName());
                }
            }
        }

        // Called even when nothing was found, so a missing module replaces any old tabs with an
        // empty set.
        setTabPageFragments(pageFragments, pageTitles);
    }

    private void initToolbar() {
        Toolbar toolbar = this.requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.media_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_album_add) {
                    if (pages.isEmpty()) {
                        return true;
                    }
                    String pageId = getCurrentPageId();

                    NewAlbumFragment
                            .newInstance(moduleId, pageId)
                            .show(getChildFragmentManager(), "NEW_ALBUM");

                    return true;
                } else if (item.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);

                    return true;
                }
                return false;
            }
        });
        ToolbarHelper.init(toolbar);

        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            toolbar.setTitle(module.getName());

            // The notification settings item appears only for module types that can be followed.
            // With no module it keeps its menu default.
            boolean canFollow = ModuleHelper.canFollowModuleType(module.getType());

            MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_notifications_settings);
            menuItem.setVisible(canFollow);
        }

        // A missing module or missing preferences hides the add action, and the click handler
        // skips getCurrentPageId while no page is loaded.
        boolean canAddAlbums = module != null && module.getPreferences() != null && module.getPreferences().canAddAlbums;

        // The add item's visibility is set even when the module is null; it is then hidden.
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_album_add);
        menuItem.setVisible(canAddAlbums);
    }
}
