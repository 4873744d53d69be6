/*
 * Shows a full-screen bottom sheet for one donation goal: image, title, closing date, progress,
 * description, an optional video and article link, and an amount setter for the user's gift. The
 * donation is passed to the constructor or loaded by id, which comes from the constructor or the
 * "donation_id" argument. Every full load goes through updateContent(Donation), which also
 * observes the payment input again so a pending gift amount is restored. When a donation shows
 * collected amounts, a MethodLooper is started with getDonationAmount, which refreshes only the
 * progress bar and the overview. Confirming stores the chosen amount in the payment input and
 * navigates back to the donations screen.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PendingDonation;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.DonationViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentInputViewModel;
import nl.alvinor.socie.module.donations.widgets.DonationOverviewWidget;
import nl.alvinor.socie.module.donations.widgets.DonationProgressBar;
import nl.alvinor.socie.module.donations.widgets.util.AmountSetterWidget;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.menu.ShareDonationsDialog;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.scheduling.MethodLooper;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class BottomSheetTarget extends AbstractBottomSheetFullScreen {
    private WidgetAvatar image;

    private TextView title;
    private TextView description;
    private TextView date;
    private TextView share;
    private TextView yourGift;
    private TextView targetAmountLabel;

    private DonationProgressBar donationProgressBar;
    private AmountSetterWidget amountSetterWidget;
    private BottomSheetToolbar toolbar;
    private LinearLayout descriptionContainer;
    private LinearLayout continueReadingContainer;
    private Button continueReading;
    private DonationOverviewWidget overviewWidget;
    private PaymentInputViewModel paymentInputViewModel;
    private VideoPlayerHelper videoPlayerHelper;
    private DonationViewModel donationViewModel;

    /**
     * Created with getDonationAmount as its callback and started only in updateContent, when the
     * donation shows collected amounts.
     */
    private MethodLooper methodLooper;
    /**
     * Set by the id constructor or by readBundle; when it is non-null, onViewCreated loads the
     * donation by it.
     */
    private String id;
    /**
     * Replaced on every full updateContent call, even with null; click handlers read it when
     * clicked, so they see the latest loaded donation.
     */
    private Donation donation;

    /**
     * With the donation known up front, onViewCreated renders it at once without a load.
     */
    public BottomSheetTarget(Donation donation) {
        super();
        this.donation = donation;
    }

    /**
     * Only the id is known, so the content appears once DonationViewModel emits the loaded
     * donation.
     */
    public BottomSheetTarget(String id) {
        super();
        this.donation = null;
        this.id = id;
    }


    /**
     * With no constructor data, the id can still come from the "donation_id" argument through
     * readBundle.
     */
    public BottomSheetTarget() {
        super();
        this.donation = null;
        this.id = null;
    }

    /**
     * When an arguments bundle exists, id is overwritten, and Bundle.getString yields null for a
     * missing key, which clears an id given to the constructor.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            id = bundle.getString("donation_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs before onViewCreated so the id check there sees the argument.
        readBundle(getArguments());
        return inflater.inflate(R.layout.bottom_sheet_target, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = requireView().findViewById(R.id.toolbar);
        image = view.findViewById(R.id.widgetAvatar);
        title = view.findViewById(R.id.donation_target_title);
        share = view.findViewById(R.id.share_text_view);
        date = view.findViewById(R.id.donation_target_date);
        donationProgressBar = view.findViewById(R.id.donation_progress_bar);
        targetAmountLabel = view.findViewById(R.id.target_amount_label);
        amountSetterWidget = view.findViewById(R.id.donationAmountSetterWidget);
        yourGift = view.findViewById(R.id.donation_your_gift);
        overviewWidget = view.findViewById(R.id.donation_overview);
        descriptionContainer = view.findViewById(R.id.description_container);
        description = view.findViewById(R.id.donation_target_description);
        continueReadingContainer = view.findViewById(R.id.continue_reading_container);
        continueReading = view.findViewById(R.id.donation_target_continue_reading);
        paymentInputViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(PaymentInputViewModel.class, PaymentRepository.class);
        getPaymentInput();
        amountSetterWidget.setOnAmountChange(this::onChange);
        amountSetterWidget.setOnAmount(this::onAmountClick);
        videoPlayerHelper = new VideoPlayerHelper(this);
        donationViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(DonationViewModel.class, DonationRepository.class);
        methodLooper = new MethodLooper(this, this::getDonationAmount, false);


        // If both a donation and an id are present, the given donation is shown first and then
        // replaced by the loaded one.
        if (id != null) {
            getDonation(id);
        }

        setToolbar();
        setCancelable(true);

        // With a null donation (the id path), this only observes the payment input again and
        // leaves the views as inflated until the load arrives.
        updateContent(donation);
    }

    /**
     * Uses the amount SharedDonationHelper keeps for this donation id as the widget's default.
     */
    private void setDefaultAmount(String donationId) {
        if (donation != null) {
            SharedDonationHelper sharedDonationHelper = new SharedDonationHelper(getContext());
            amountSetterWidget.setDefaultAmount(sharedDonationHelper.getDonationAmount(donationId));
        }
    }


    /**
     * The callback does nothing until a donation is set, which is why updateContent calls this
     * again after each donation arrives.
     */
    private void getPaymentInput() {
        paymentInputViewModel.getPaymentInput().observe(this, this::updateContent);
    }

    private void getDonation(String id) {
        donationViewModel.getDonation(id).observe(this, this::updateContent);
    }

    /**
     * Requests a fresh amount only for an open donation with an id that shows collected amounts
     * while the fragment still has a context; returns whether a request was made. The result
     * passes onlyUpdateAmount true, so the amount setter and the other views stay as they are.
     */
    private boolean getDonationAmount() {
        if (donation != null && donation.get_id() != null && donation.shouldShowCollected() && !donation.isClosed() && getContext() != null) {
            donationViewModel.getDonationAmount(donation.get_id()).observe(this, updatedDonation -> updateContent(updatedDonation, true));
            return true;
        }

        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        videoPlayerHelper.resume();
    }


    @Override
    public void onPause() {
        super.onPause();
        videoPlayerHelper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoPlayerHelper.destroyView();
    }


    /**
     * The right "done" button stays hidden until onChange reports that the amount has changed.
     */
    private void setToolbar() {
        if (getContext() != null) {
            toolbar.setTitleText(getContext().getResources().getString(R.string.donations_goal));
        }
        toolbar.setRightText(R.string.common_done);
        toolbar.setRightVisibility(false);
        toolbar.setLeftText(R.string.common_close);
        toolbar.setLeftOnClickListener(this::toolbarLeftClick);
        toolbar.setRightOnClickListener(this::toolbarRightClick);
    }

    /**
     * While the widget reports a change, the left button reads Cancel and the right button shows;
     * reverting restores Close and hides the right button.
     */
    private void onChange(AmountSetterWidget widget) {
        toolbar.setLeftText(getString(widget.hasChanged() ? R.string.common_cancel : R.string.common_close));
        toolbar.setRightVisibility(widget.hasChanged());
    }

    /**
     * An amount of 0 falls back to the stored amount for this donation; for example, widget 0 and
     * stored 500 open the charge sheet with 500.
     */
    private void onAmountClick(View view) {
        SharedDonationHelper sharedDonationHelper = new SharedDonationHelper(getContext());
        Integer amount = amountSetterWidget.getAmount();
        if (amount == 0) {
            amount = sharedDonationHelper.getDonationAmount(donation.get_id());
        }
        BottomSheetChargeAmount bottomSheetChargeAmount = new BottomSheetChargeAmount(donation, amount, true);
        bottomSheetChargeAmount.show(getParentFragmentManager(), "");
        // The saved amount returns through setAmount, which writes it back into the widget.
        bottomSheetChargeAmount.setOnSaveAmountListener(this::setAmount);
        methodLooper.addReverseLifeCycleOwnerObservable(bottomSheetChargeAmount);
    }

    /**
     * A null amount is ignored, so the widget keeps its current value.
     */
    private void setAmount(Integer amount) {
        if (amount != null) {
            amountSetterWidget.setAmount(amount);
        }
    }


    /**
     * Hidden by default and shown only for a visible, positive target when collected amounts are
     * not shown, so the label and the live collected total never appear together. For example, a
     * visible target of 1000 with shouldShowCollected false shows the formatted 1000.
     */
    private void setTargetAmountLabel(Donation donation) {
        targetAmountLabel.setVisibility(View.GONE);
        if (donation != null && donation.isTargetAmountVisible() && donation.getTargetAmount() != null && donation.getTargetAmount() > 0 && !donation.shouldShowCollected()) {
            targetAmountLabel.setVisibility(View.VISIBLE);
            targetAmountLabel.setText(getString(R.string.donations_target_amount, CurrencyHelper.getCurrency(donation.getTargetAmount())));
        }
    }


    private void toolbarLeftClick(View view) {
        this.cancel();
    }

    /**
     * Stores or replaces the pending gift with the widget's amount before closing and returning to
     * the donations screen.
     */
    private void toolbarRightClick(View view) {
        paymentInputViewModel.addOrReplaceDonation(donation, amountSetterWidget.getAmount());
        this.cancel();
        NavigationHelper.navigateBackUntil(getContext(), R.id.donations_fragment);
    }


    /**
     * Only the first image is used for the avatar; a null or empty list leaves it hidden.
     */
    private void setImage(List<KeyId> images) {
        image.setVisibility(View.GONE);
        if (images != null && !images.isEmpty()) {
            setImage(images.get(0));
        }
    }

    private void setImage(KeyId image) {
        this.image.setVisibility(View.GONE);
        if (image != null) {
            this.image.setImageURI(ImageHelper.getLargeImageById(getContext(), image.get_id()));
            this.image.setVisibility(View.VISIBLE);
            // The viewer gets a new list with all images of the current donation, not just the one
            // shown.
            this.image.setOnClickListener(mediaView ->
                    MediaViewerFragment
                            .newInstance(new ArrayList<>(donation.getImages()))
                            .show(
                                    getChildFragmentManager(),
                                    "MEDIA_VIEWER"));
        }
    }

    private void setTitle(String title) {
        if (title != null) {
            this.title.setText(title);
        }
    }

    /**
     * The caller passes true only for open donations with a share link; the click reads
     * donation.shareLink when tapped.
     */
    private void setShareVisible(boolean setVisible) {
        if (setVisible) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(view -> {
                if (getContext() == null) {
                    return;
                }
                ShareDonationsDialog dialog = new ShareDonationsDialog(getContext(), donation.shareLink, true);
                dialog.show();
            });
        } else {
            share.setVisibility(View.GONE);
        }
    }

    /**
     * A null end date leaves the text untouched; a closed donation shows the closed text whatever
     * its date.
     */
    private void setDate(Date date) {
        if (date == null || getContext() == null || donation == null) {
            return;
        }
        if (donation.isClosed()) {
            this.date.setText(getContext().getString(R.string.common_closed));
        } else {
            this.date.setText(getContext().getString(R.string.donations_closes, DateHelper.getDateNoTime(getContext(), date)));
        }
    }

    private void setDonationProgressBar(Donation donation) {
        donationProgressBar.updateContent(donation, false);
    }

    /**
     * A null or empty description hides the whole container; otherwise links in the text become
     * clickable.
     */
    private void setDescription(String description) {
        descriptionContainer.setVisibility(View.GONE);
        if (description != null && !description.isEmpty()) {
            descriptionContainer.setVisibility(View.VISIBLE);
            TextViewHelper.setLinkifiedText(this.description, description);
        }
    }


    private void setOverview(Donation donation) {
        overviewWidget.updateContent(donation);
    }


    /**
     * The listener keeps this articleUrl and reads the donation id when clicked; a null or empty
     * URL hides the container.
     */
    private void setWebsiteInfo(String articleUrl) {
        if (donation == null) {
            return;
        }
        continueReadingContainer.setVisibility(View.GONE);
        if (articleUrl != null && !articleUrl.isEmpty()) {
            continueReading.setOnClickListener(view -> {
                ActionHelper.openUrlExternal(getContext(), articleUrl, "ARTICLE_URL_OPENED", "donation_id", donation.get_id());
            });
            continueReadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A pending gift for the current donation becomes both the widget's start amount and its
     * current amount, so the widget begins from the gift already in the payment input.
     */
    private void updateContent(PaymentInput paymentInput) {
        if (donation != null) {
            PendingDonation pendingDonation = paymentInput.getDonation(donation.get_id());

            if (pendingDonation != null) {
                amountSetterWidget.setStartAmount(pendingDonation.getAmount());
                amountSetterWidget.setAmount(pendingDonation.getAmount());
            }
        }
    }

    /**
     * With onlyUpdateAmount true, only the progress bar and overview get the new data; the field
     * and the other views stay unchanged.
     */
    private void updateContent(Donation donation, boolean onlyUpdateAmount) {
        if (onlyUpdateAmount) {
            setDonationProgressBar(donation);
            setOverview(donation);
        } else {
            updateContent(donation);
        }
    }


    /**
     * The field is assigned first because setDate, setWebsiteInfo and the click handlers read
     * this.donation rather than the argument.
     */
    private void updateContent(Donation donation) {
        this.donation = donation;
        getPaymentInput();
        if (donation != null) {
            setImage(donation.getImages());
            setTitle(donation.getName());
            setDefaultAmount(donation.get_id());
            setShareVisible(!donation.isClosed() && donation.shareLink != null);
            setDate(donation.getEndDate());
            setDonationProgressBar(donation);
            setTargetAmountLabel(donation);
            setOverview(donation);
            setDescription(donation.getDescription());
            setWebsiteInfo(donation.getArticleUrl());

            // A closed donation hides the amount setter and its label, so no new gift can be
            // entered.
            if (donation.isClosed()) {
                amountSetterWidget.setVisibility(View.GONE);
                yourGift.setVisibility(View.GONE);
            } else {
                amountSetterWidget.setVisibility(View.VISIBLE);
                yourGift.setVisibility(View.VISIBLE);
            }

            View videoViewGroup = requireView().findViewById(R.id.video_view_group);
            // A URL of five characters or fewer counts as no video; for example, an empty string
            // keeps the video group hidden.
            if (donation.getVideoUrl() != null && donation.getVideoUrl().length() > 5) {
                videoViewGroup.setVisibility(View.VISIBLE);
                videoPlayerHelper.init(donation.getVideoUrl());
            } else {
                videoViewGroup.setVisibility(View.GONE);
            }

            // Started only here; getDonationAmount checks again for closed state and context on
            // each call.
            if (donation.shouldShowCollected()) {
                methodLooper.start();
            }

            // Logged on every full update, so a constructor donation followed by a load by id logs
            // twice.
            UtilAnalytics.logScreen(getContext(), "DONATION_ITEM", "donation_id", donation.get_id());
        }
    }
}
