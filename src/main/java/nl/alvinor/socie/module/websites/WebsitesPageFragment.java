/*
 * Lists the websites on one page of a module, with both the module and the page looked up in
 * DataController by the ids in the arguments. It observes the view model's LiveData for those two
 * ids, and each emission replaces the adapter content and ends the loading state. The toolbar
 * shows the page name when the module has more than one page and the page was found, and otherwise
 * the module name.
 */
package nl.alvinor.socie.module.websites;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.list.AbstractListFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.Website;
import nl.alvinor.socie.module.donations.decoration.SocieListItemDecoration;
import nl.alvinor.socie.module.websites.adapters.WebsitesPageAdapter;
import nl.alvinor.socie.module.websites.repositories.WebsiteRepository;
import nl.alvinor.socie.module.websites.viewmodels.WebsiteViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.NoResultsView;

public class WebsitesPageFragment extends AbstractListFragment {

    private WebsitesPageAdapter pageAdapter;
    private WebsiteViewModel websiteViewModel;
    private Module module;
    private Page page;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pageAdapter = new WebsitesPageAdapter();
        websiteViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(WebsiteViewModel.class, WebsiteRepository.class);

        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        page = DataController.getInstance().getPage(requireArguments().getString("page_id"));

        // The adapter needs the module because each row click passes the module id on to the web
        // view screen.
        pageAdapter.setModule(module);

        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar));
        getPageWebsites();
    }

    private void getPageWebsites() {
        setLoading(true);
        // Loading is switched on here and switched off in updateWebsites when the observer
        // receives a list.
        websiteViewModel.getWebsites(module.get_id(), page.get_id()).observe(this, this::updateWebsites);
    }

    private void updateWebsites(List<Website> websites) {
        // A null or empty list shows the no-results view, and the adapter still receives that
        // value as its content.
        setNoResultsVisible(websites == null || websites.isEmpty());
        pageAdapter.setContent(websites);
        setLoading(false);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);
        recyclerView.setAdapter(pageAdapter);
        recyclerView.addItemDecoration(new SocieListItemDecoration(getContext(), 2));
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {

    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        ToolbarHelper.init(toolbar);

        // For example, a module with three pages and a found page shows the page name, while a
        // single-page module shows the module name.
        if (module.getPages().size() > 1 && page != null) {
            toolbar.setTitle(page.getName());
        } else {
            toolbar.setTitle(module.getName());
        }
    }
}
