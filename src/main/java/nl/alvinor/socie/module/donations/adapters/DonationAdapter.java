/*
 * Shows donation targets as DonationTargetWidget rows that forward clicks and amount changes to
 * listeners set by the owner. When built with a shared payment-input LiveData and a fragment, each
 * distinct widget subscribes to that input once for the fragment's lifecycle, so rows follow the
 * current payment input. The no-argument constructor leaves both null, which skips that wiring in
 * onBindViewHolder.
 */
package nl.alvinor.socie.module.donations.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.module.donations.interfaces.OnDonationAmountListener;
import nl.alvinor.socie.module.donations.interfaces.OnWidgetChangeListener;
import nl.alvinor.socie.module.donations.models.PropertyAwareMutableLiveData;
import nl.alvinor.socie.module.donations.widgets.DonationTargetWidget;

public class DonationAdapter extends CustomRecycleAdapter<Donation> {

    /**
     * View type for a row backed by a donation; OpenDonationAdapter adds further types.
     */
    public static final int DONATION_TARGET = 1;

    private PropertyAwareMutableLiveData<PaymentInput> paymentInput;

    private Fragment fragment;

    /**
     * Records which widgets already observe paymentInput, so rebinding a recycled widget adds no
     * second observer.
     */
    private final Set<DonationTargetWidget> observedWidgets = new HashSet<>();

    private OnWidgetChangeListener<DonationTargetWidget> onWidgetClick;
    private OnDonationAmountListener onAmountListener;

    public DonationAdapter() {
    }

    public DonationAdapter(PropertyAwareMutableLiveData<PaymentInput> paymentInput, Fragment fragment) {
        this.paymentInput = paymentInput;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DonationTargetWidget widget = new DonationTargetWidget(parent.getContext());
        widget.setLayoutParams(params);

        return new WidgetViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        DonationTargetWidget widget = (DonationTargetWidget) holder.getWidget();
        widget.updateContent(getContent().get(position));

        // Listeners are set again on every bind, so values passed to the setters reach rows as
        // they are bound.
        widget.setOnClickListener(onWidgetClick);
        widget.setOnAmountListener(onAmountListener);

        // Each widget observes the shared payment input once. Recycled widgets get the current
        // value applied again on rebind.
        if (paymentInput != null && fragment != null) {
            // add returns true only the first time a widget is seen. Later binds push the current
            // value directly instead of waiting for the next change, which would be the only time
            // the existing observer fires.
            if (observedWidgets.add(widget)) {
                paymentInput.observe(fragment, widget::updateContent);
            } else if (paymentInput.getValue() != null) {
                widget.updateContent(paymentInput.getValue());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with no donation fall back to the base view type.
        if (getContent(position) != null) {
            return DONATION_TARGET;
        }

        return super.getItemViewType(position);
    }

    public void setOnWidgetClick(OnWidgetChangeListener<DonationTargetWidget> onWidgetClick) {
        this.onWidgetClick = onWidgetClick;
    }

    public void setOnAmountListener(OnDonationAmountListener onAmountListener) {
        this.onAmountListener = onAmountListener;
    }
}
