/*
 * Lists closed donation goals inside the refresh-list base class, which supplies the toolbar, list
 * and empty view through the init hooks below. Data comes from ClosedDonationViewModel as
 * LiveData. Each fetch is observed and routed to updateContent, which stops the loading and
 * refresh indicators, toggles the empty view and passes the list to the adapter. Pull-to-refresh
 * repeats the fetch, and tapping a goal opens its target bottom sheet.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.module.donations.adapters.DonationAdapter;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetTarget;
import nl.alvinor.socie.module.donations.interfaces.Updatable;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.module.donations.viewmodels.ClosedDonationViewModel;
import nl.alvinor.socie.module.donations.widgets.DonationTargetWidget;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.NoResultsView;

public class DonationsEndedListFragment extends AbstractRefreshListFragment implements Updatable<List<Donation>> {

    private ClosedDonationViewModel closedDonationViewModel;
    private DonationAdapter donationAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This adapter is the one initList attaches to the RecyclerView.
        donationAdapter = new DonationAdapter();
        donationAdapter.setOnWidgetClick(this::onTargetWidgetClick);

        closedDonationViewModel = ViewModelProvider.getInstance(getContext())
                .getViewModel(ClosedDonationViewModel.class, DonationRepository.class);
        // Passes true, the same flag that onRefresh uses.
        getDonations(true);
    }

    @Override
    public void initToolbar(@NonNull Toolbar toolbar) {
        if (getContext() != null) {
            ToolbarHelper.init(toolbar, getContext().getResources().getString(R.string.donations_closed_goals));
        }
    }

    @Override
    public void initList(@NonNull RecyclerView recyclerView) {
        recyclerView.setAdapter(donationAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initNoResultsView(@NonNull NoResultsView noResultsView) {
        // The empty view starts hidden, and updateContent shows it only for a list that is present
        // but empty.
        noResultsView.setVisibility(View.GONE);
        noResultsView.setText(getString(R.string.donations_empty_text));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getDonations(true);
    }

    @Override
    public void updateContent(List<Donation> donationList) {
        setLoading(false);
        setRefreshing(false);
        // A null list keeps the empty view hidden while an empty list shows it. In both cases the
        // list goes to the adapter as received.
        setNoResultsVisible(donationList != null && donationList.isEmpty());
        donationAdapter.setContent(donationList);
    }

    private void onTargetWidgetClick(DonationTargetWidget donationTargetWidget) {
        BottomSheetTarget target = new BottomSheetTarget(donationTargetWidget.getDonation());
        target.show(getParentFragmentManager(), "BOTTOMSHEET_DONATION");
    }

    private void getDonations(boolean forceRefresh) {
        // Each call observes whatever LiveData the view model returns, tied to this fragment's
        // lifecycle.
        closedDonationViewModel.getDonations(forceRefresh).observe(this, this::updateContent);
    }
}
