/*
 * Builds the news module screen from the Module passed in the arguments under "module". setupPages
 * turns each page reference into a NewsPageFragment tab, then initToolbar wires the toolbar menu.
 * Both run in onViewCreated after the module is read, because both depend on it. The more item
 * opens a bottom sheet with a single notification settings option, and search opens the news
 * search screen with the same module.
 */
package nl.alvinor.socie.module.news;

import android.os.Bundle;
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
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.base.AbstractViewPagerFragment;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * News module screen with one tab per page of the module, plus search and a notification settings
 * menu.
 */
public class NewsFragment extends AbstractViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getSerializable returns null when the key is missing, so module can be null. The two
        // steps below handle that case.
        module = (Module) requireArguments().getSerializable("module");

        setupPages();
        initToolbar();
        UtilAnalytics.logScreen(getContext(), "NEWS", null, null);
    }

    private void setupPages() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // A null module or null page list passes two empty lists on, which gives no tabs.
        if (module != null && module.getPages() != null) {
            // Pages that are not in DataController are skipped, so titles and fragments stay
            // index-aligned.
            for (KeyId pageObj : module.getPages()) {
                Page page = DataController.getInstance().getPage(pageObj.get_id());
                if (page != null) {
                    fragments.add(NewsPageFragment.newInstance(page));
                    titles.add(page.getName());
                }
            }
        }
        setTabPageFragments(fragments, titles);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_search_options);

        // The icon color is derived from the primary color through getForegroundColor.
        int color = ColorHelper.getForegroundColor(requireContext(), ColorHelper.getPrimaryColor(requireContext()));

        TextDrawable drawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_ellipsis_v);
        drawable.setColor(color);
        MenuItem item = toolbar.getMenu().findItem(R.id.more_menu_item);
        // Shown here so that it exists for every module; the check at the end of this method may
        // hide it again.
        item.setIcon(drawable).setVisible(true);

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.more_menu_item) {
                // A new sheet is built on every tap, so the option's listener dismisses exactly
                // the sheet it belongs to.
                GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());

                BottomSheetOption notificationSettingsOption = new BottomSheetOption();
                notificationSettingsOption.setIcon(requireContext(), R.string.fa_bell);
                notificationSettingsOption.setLabel(requireContext(), R.string.common_notifications_settings);
                notificationSettingsOption.setOnClickListener(v -> {
                    // Dismissed before navigating, so the sheet does not remain over the next
                    // screen.
                    genericBottomSheet.dismiss();
                    NavigationHelper.navigate(requireContext(), R.id.notification_settings_fragment);
                });

                List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
                bottomSheetOptions.add(notificationSettingsOption);

                genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
                genericBottomSheet.show();
                return true;
            }
            if (menuItem.getItemId() == R.id.search) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                NavigationHelper.navigate(getContext(), R.id.search_news_fragment, bundle);
                return true;
            }

            // False hands other menu items to the toolbar's default handling.
            return false;
        });

        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
            // Overrides the setVisible(true) above: the more item shows only for module types that
            // can be followed.
            item.setVisible(ModuleHelper.canFollowModuleType(module.getType()));
        } else {
            // The search screen receives the module, so without one search is hidden, while the
            // more item stays visible.
            toolbar.getMenu().findItem(R.id.search).setVisible(false);
        }
    }
}
