/*
 * Builds the members module screen as a tabbed pager and sets up its toolbar. onViewCreated reads
 * the module from the fragment arguments first, because setupPages and initToolbar both read that
 * field. The pages choose their tabs from the module's preferences. The toolbar takes its title
 * from the module and sends the module id to the members map. A missing module gives an empty
 * pager, no title set here and a hidden map item.
 */
package nl.alvinor.socie.module.members;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.GroupType;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Members module screen: a members tab and a groups tab, plus circles and districts tabs for
 * modules that name them in their preferences. The toolbar opens the members map.
 */
public class FragmentMembers extends AbstractViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without arguments. A bundle that
        // lacks the "module" key only leaves the field null.
        module = (Module) requireArguments().getSerializable("module");

        setupPages();
        initToolbar();

        UtilAnalytics.logScreen(getContext(), "MEMBERS", null, null);
    }

    private void setupPages() {
        // The two lists stay index-aligned: each fragment added is followed by its tab title, so
        // tab i shows title i.
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();

        // Without a module there is nothing to load, which gives a pager with no tabs.
        if (module != null) {
            ModulePreferences preferences = module.getPreferences();

            // Tab order is fixed: members, groups, then circles and districts when they are named.
            // For example, preferences with a circles name and no districts name give three tabs.
            fragments.add(FragmentMemberships.newInstance(module.get_id()));
            tabTitles.add(getString(R.string.common_members));

            fragments.add(FragmentGroups.newInstance(module, GroupType.DEFAULT.name()));
            // The groups tab falls back to the generic string when the module gives no groups
            // name, whether it is null or empty.
            tabTitles.add(!TextUtils.isEmpty(preferences.groupsName) ? preferences.groupsName : getString(R.string.common_groups));

            // Circles and districts are only used by modules that give them a name.
            if (!TextUtils.isEmpty(preferences.circlesName)) {
                fragments.add(FragmentGroups.newInstance(module, GroupType.CIRCLE.name()));
                tabTitles.add(preferences.circlesName);
            }

            if (!TextUtils.isEmpty(preferences.districtsName)) {
                fragments.add(FragmentGroups.newInstance(module, GroupType.DISTRICT.name()));
                tabTitles.add(preferences.districtsName);
            }
        }

        setTabPageFragments(fragments, tabTitles);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.members_menu);

        // The icon is tinted with the foreground colour that ColorHelper derives from the primary
        // colour.
        int color = ColorHelper.getForegroundColor(requireContext(), ColorHelper.getPrimaryColor(requireContext()));
        TextDrawable mapDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_map_marked_alt);
        mapDrawable.setColor(color);
        MenuItem mapItem = toolbar.getMenu().findItem(R.id.members_map_menu_item);
        mapItem.setIcon(mapDrawable);

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.members_map_menu_item) {
                Bundle bundle = new Bundle();
                // The map reads the module id and resolves the module through DataController.
                bundle.putString("module_id", module.get_id());
                NavigationHelper.navigate(getContext(), R.id.members_locations_fragment, bundle);
                return true;
            }

            // Any other item returns false, so the click is left unhandled here.
            return false;
        });

        ToolbarHelper.init(toolbar);

        // Hiding the map item when there is no module also keeps its click handler, which reads
        // the module id, from being reached.
        if (module != null) {
            toolbar.setTitle(module.getName());
        } else {
            mapItem.setVisible(false);
        }
    }
}
