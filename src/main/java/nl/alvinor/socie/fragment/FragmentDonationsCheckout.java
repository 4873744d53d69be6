package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.Donation;

/**
 * Checkout bar of the donations screen for the donations in the cart (DataController's cart
 * items). It shows how many there are and opens the first one to donate, the way a tap on a
 * donation in the list does. With an empty cart it has the donations screen close the bar.
 */
public class FragmentDonationsCheckout extends Fragment {

    private DonationsNewFragment listener;
    private Module module;

    public FragmentDonationsCheckout() {
        super(R.layout.fragment_donations_checkout);
    }

    public void setListener(DonationsNewFragment listener) {
        this.listener = listener;
    }

    public void setModule(Module module) {
        this.module = module;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.donate_button).setOnClickListener(button -> openFirstCartItem());

        // Shows the count as soon as the view exists.
        reloadCartItems();
    }

    public void reloadCartItems() {
        // May be called from outside before the view exists or after it is gone; it then does
        // nothing.
        if (getView() == null) return;

        List<Donation> cartItems = DataController.getInstance().getCartItems();
        // An empty cart leaves the text untouched and has the listener close the bar.
        if (cartItems.isEmpty()) {
            if (listener != null) {
                listener.closeCart();
            }
            return;
        }

        TextView cartTextView = requireView().findViewById(R.id.cart_text_view);
        cartTextView.setText(getString(R.string.donations_cart_items, cartItems.size()));
    }

    private void openFirstCartItem() {
        List<Donation> cartItems = DataController.getInstance().getCartItems();
        // module_id is needed for navigation, so without a module the tap does nothing.
        if (cartItems.isEmpty() || module == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("module_id", module.get_id());
        // Only the first item is opened; the rest stay in the cart.
        bundle.putString("donation_id", cartItems.get(0).get_id());
        NavigationHelper.navigate(getContext(), R.id.detail_donation_fragment, bundle);
    }
}
