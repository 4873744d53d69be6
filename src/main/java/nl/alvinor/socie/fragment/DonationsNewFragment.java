/*
 * Shows a module's donations as a refreshable list. The list has a header with the balance card, a
 * charge button and a payments link, and a sliding checkout panel sits at the bottom. The module
 * is found from the "module_id" argument through DataController; without it the bare view is
 * returned and nothing else is set up. Requests go through VolleyFeedLoader, which is handed this
 * fragment, and onDonationsResult rebuilds the list from the donations cached in DataController.
 * The checkout panel is a child fragment that gets this fragment as its listener, and the panel is
 * revealed on resume whenever the cart has items.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterDonationsNew;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class DonationsNewFragment extends Fragment {
    private Module module;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView donationsEmptyTextView;
    private SlidingUpPanelLayout slidingLayout;
    private FragmentDonationsCheckout fragmentDonationsCheckout;

    /**
     * A missing bundle or an unknown id leaves module null, which onCreateView treats as nothing
     * to show.
     */
    private void readBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            this.module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_refreshable_slideview, container, false);
        readBundle(getArguments());
        // Every later step reads module, so this early return keeps the fragment inert when the
        // module could not be found. The list, refresh layout and sliding panel then stay unset.
        if (module == null) return rootView;

        // Setup refresh view
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads both the donation list and the membership balance, because the
        // header shows both.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDonations();
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(DonationsNewFragment.this, getContext());
                feedLoader.getMembershipBalance();
            }
        });

        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.view_donations_header, null);

        // Setup enable/disable charge button
        if (module.getPayment().isUseCredit()) {
            View btnCharge = headerView.findViewById(R.id.btnCharge);
            btnCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The module's payment config is checked at click time. If either payment
                    // provider is enabled, the user goes to the charge screen for this module;
                    // otherwise a long toast says no payment method is available.
                    if (module.getPayment().getScipio().isEnabled() || module.getPayment().getMollie().isEnabled()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("module_id", module.get_id());
                        NavigationHelper.navigate(getContext(), R.id.charge_fragment, bundle);
                    } else {
                        Toast.makeText(getContext(), R.string.donations_no_payment_method_available, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            headerView.findViewById(R.id.btnCharge).setVisibility(View.GONE);
        }

        headerView.findViewById(R.id.cvPayments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module.get_id());
                NavigationHelper.navigate(getContext(), R.id.payments_fragment, bundle);
            }
        });

        // Setup list view
        listView = (ListView) rootView.findViewById(R.id.listView);
        // The header becomes the first row of the list and scrolls with the donations.
        listView.addHeaderView(headerView);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);

        donationsEmptyTextView = rootView.findViewById(R.id.donations_empty_text_view);

        // swipeRefreshLayout must already be assigned here, because getDonations starts its
        // refreshing indicator.
        getDonations();

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.slidingLayout);

        fragmentDonationsCheckout = new FragmentDonationsCheckout();
        fragmentDonationsCheckout.setListener(this);
        fragmentDonationsCheckout.setModule(module);

        // The checkout child fragment is committed only while the host activity is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragmentBottomBar, fragmentDonationsCheckout, "fragmentBottomBar")
                    .commit();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();
        UtilAnalytics.logScreen(getContext(), "Donation", null, null);

        // Listens for a result under the key String.valueOf(6). Only a "result" value of RESULT_OK
        // shows the successful-charge dialog; any other value is ignored.
        getParentFragmentManager().setFragmentResultListener(String.valueOf(6), this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                if (result.getInt("result") == Activity.RESULT_OK) {
                    showDialogToast();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the balance and reveals the cart panel when DataController holds
        // cart items. An empty cart leaves the panel as it was.
        if (isFragmentUIActive()) {
            VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
            feedLoader.getMembershipBalance();
            if (DataController.getInstance().getCartItems().size() > 0) {
                showCart();
            }
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // When this fragment becomes primary again, the resume steps run again and the checkout
        // reloads its items. A null checkout means onCreateView returned early, so nothing is
        // done.
        if (isPrimaryNavigationFragment) {
            if (fragmentDonationsCheckout != null) {
                onResume();
                fragmentDonationsCheckout.reloadCartItems();
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    public void onMembershipBalanceResult(MembershipBalance membershipBalance) {
        // Results that arrive after the fragment or its view is gone are ignored.
        if (!isFragmentUIActive() || getView() == null) return;

        // The balance card is hidden only when the balance is zero or negative and the module does
        // not use credit. For example, a balance of 0 on a credit module still shows the formatted
        // amount.
        if (membershipBalance.getBalance() <= 0 && !module.getPayment().isUseCredit()) {
            getView().findViewById(R.id.cvBalance).setVisibility(View.GONE);
        } else {
            TextView tvBalance = (TextView) getView().findViewById(R.id.tvBalance);
            tvBalance.setText(CurrencyHelper.getCurrency(membershipBalance.getBalance()));
        }
    }

    private void getDonations() {
        // The spinner started here is stopped in onDonationsResult.
        swipeRefreshLayout.setRefreshing(true);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(DonationsNewFragment.this, getContext());
        volleyFeedLoader.getDonations(module.get_id());
    }

    public void onDonationsResult() {
        swipeRefreshLayout.setRefreshing(false);
        updateListView();
    }

    private void updateListView() {
        if (!isFragmentUIActive()) return;

        // Donations that ended before now go to history and are placed after the active ones, each
        // group keeping its order. For example, A ended yesterday, B ends tomorrow and C ends next
        // week; given in the order A, B, C, they are listed as B, C, A.
        List<Donation> activeDonations = new ArrayList<>();
        List<Donation> historyDonations = new ArrayList<>();

        for (Donation donation : DataController.getInstance().getDonations()) {
            if (donation.getEndDate().before(new Date())) historyDonations.add(donation);
            else activeDonations.add(donation);
        }

        activeDonations.addAll(historyDonations);

        // A new adapter is built on every update instead of changing the old adapter's data.
        AdapterDonationsNew adapterDonations = new AdapterDonationsNew(getContext(), module.get_id(), activeDonations);
        listView.setAdapter(adapterDonations);

        // The empty text appears only when there are neither active nor ended donations.
        if (activeDonations.isEmpty()) {
            donationsEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            donationsEmptyTextView.setVisibility(View.GONE);
        }
    }

    private void showCart() {
        // In the collapsed state the panel peeks up by bottom_bar_height_checkout pixels.
        // closeCart reverses this with zero height and the hidden state.
        int height = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height_checkout);
        slidingLayout.setPanelHeight(height);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void closeCart() {
        slidingLayout.setPanelHeight(0);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    private void showDialogToast() {
        DialogToast dialogToast = new DialogToast();
        dialogToast.init("WALLET", true, getString(R.string.donations_successfully_charged));
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialogToast.show(getChildFragmentManager(), "");
        }
    }

    /**
     * The callbacks and the resume steps check this so that they do not touch views or resources
     * while the fragment is detached, being removed or not yet added.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
