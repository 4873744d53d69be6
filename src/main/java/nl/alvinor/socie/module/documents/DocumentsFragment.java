/*
 * Top screen of a documents module, with one tab per page and a toolbar for search and more
 * options. The module comes serialized in the arguments and must be read before setupPages and
 * initToolbar, which both use it. Each tab is a DocumentsPageFragment for a page found in
 * DataController. The search item opens the search screen with the same module, and the more item
 * opens a bottom sheet linking to notification settings.
 */
package nl.alvinor.socie.module.documents;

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

public class DocumentsFragment extends AbstractViewPagerFragment {

    private Module module;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.module = (Module) this.requireArguments().getSerializable("module");

        this.setupPages();
        this.initToolbar();
        UtilAnalytics.logScreen(this.getContext(), "DOCUMENTS", null, null);
    }

    private void setupPages() {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        // With a null or empty page list, an empty list of tabs is still passed on.
        if (this.module.getPages() != null && !this.module.getPages().isEmpty()) {
            for (KeyId pageObj : this.module.getPages()) {
                Page page = DataController.getInstance().getPage(pageObj.get_id());
                // Pages not found in DataController are skipped, so fragments and titles always
                // stay the same length and in the same order.
                if (page != null) {
                    fragments.add(DocumentsPageFragment.newInstance(page));
                    titles.add(page.getName());
                }
            }
        }
        this.setTabPageFragments(fragments, titles);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_search_options);

        int colorPrimary = ColorHelper.getPrimaryColor(this.getContext());
        // The icon is tinted with the foreground color ColorHelper derives from the primary color.
        int color = ColorHelper.getForegroundColor(this.getContext(), colorPrimary);

        TextDrawable drawable = FontAwesomeHelper.getDrawable(this.getContext(), R.string.fa_ellipsis_v);
        drawable.setColor(color);
        MenuItem item = toolbar.getMenu().findItem(R.id.more_menu_item);
        // Made visible here, but the module block at the end can hide it again depending on the
        // module type.
        item.setIcon(drawable).setVisible(true);

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.more_menu_item) {
                GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());

                final BottomSheetOption bottomSheetOptionNotificationSettings = new BottomSheetOption();
                bottomSheetOptionNotificationSettings.setIcon(requireContext(), R.string.fa_bell);
                bottomSheetOptionNotificationSettings.setLabel(requireContext(), R.string.common_notifications_settings);
                bottomSheetOptionNotificationSettings.setOnClickListener(v -> {
                    // The sheet is dismissed before navigating to notification settings.
                    genericBottomSheet.dismiss();
                    NavigationHelper.navigate(requireContext(), R.id.notification_settings_fragment);
                });

                List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
                bottomSheetOptions.add(bottomSheetOptionNotificationSettings);

                genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
                genericBottomSheet.show();
                return true;
            }
            if (menuItem.getItemId() == R.id.search) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", this.module);
                NavigationHelper.navigate(this.getContext(), R.id.search_documents_fragment, bundle);
                return true;
            }

            // Returning false for any other item marks it as not handled by this listener.
            return false;
        });

        ToolbarHelper.init(toolbar);

        if (this.module != null) {
            toolbar.setTitle(this.module.getName());
            // The more menu stays only for module types that ModuleHelper says can be followed;
            // with a null module, it stays visible.
            boolean canFollowModuleType = ModuleHelper.canFollowModuleType(this.module.getType());
            toolbar.getMenu().findItem(R.id.more_menu_item).setVisible(canFollowModuleType);
        }
    }
}
