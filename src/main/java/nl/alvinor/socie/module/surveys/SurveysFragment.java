/*
 * Hosts a survey module as tabs. It reads the Module from the serialized arguments and adds one
 * FragmentSurveys tab, titled with the page name, for each page id that DataController resolves;
 * pages it cannot find are skipped. The toolbar shows the module name and a notification settings
 * item that is only visible when the module type can be followed.
 */
package nl.alvinor.socie.module.surveys;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class SurveysFragment extends AbstractViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");

        Collection<Fragment> fragments = new ArrayList<>();
        Collection<String> tabTitles = new ArrayList<>();

        // A module with null or empty pages still calls setTabPageFragments, but with no tabs.
        if (module.getPages() != null && !module.getPages().isEmpty()) {
            for (KeyId k : module.getPages()) {
                Page page = DataController.getInstance().getPage(k.get_id());
                if (page != null) {
                    fragments.add(FragmentSurveys.newInstance(module.get_id(), page.get_id()));
                    tabTitles.add(page.getName());
                }
            }
        }
        setTabPageFragments(fragments, tabTitles);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "SURVEYS", null, null);
    }

    /**
     * Tapping the notification settings item opens the settings screen and consumes the click;
     * other items are not handled.
     */
    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.notifications_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                    return true;
                }

                return false;
            }
        });

        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
            // Hides the settings item for module types that cannot be followed; with a null module
            // the item stays as inflated.
            boolean isFollowAllowed = ModuleHelper.canFollowModuleType(module.getType());
            toolbar.getMenu().findItem(R.id.action_notifications_settings).setVisible(isFollowAllowed);
        }
    }
}
