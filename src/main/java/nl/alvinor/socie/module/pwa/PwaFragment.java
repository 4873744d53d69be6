/*
 * Shows a web page for a module looked up by id from the fragment arguments, loading its URL
 * through a view model, and handles check-in for webshop modules. readBundle resolves the module,
 * onViewCreated wires the check-in row, view model and result launcher, and onStart refreshes the
 * check-in state and requests the URL. When the user is checked in, the toolbar subtitle says
 * until when. When check-in is enabled but not yet done, the row is shown, and its click opens the
 * scanner, whose OK result reruns the check-in setup.
 */
package nl.alvinor.socie.module.pwa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.WebViewFragment;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.partners.allunited.pwa.PwaResponse;
import nl.alvinor.socie.module.pwa.helpers.PwaHelper;
import nl.alvinor.socie.module.pwa.repositories.PwaRepository;
import nl.alvinor.socie.module.pwa.viewmodels.PwaViewModel;
import nl.alvinor.socie.module.pwa.widgets.PwaInCheckRowWidget;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class PwaFragment extends WebViewFragment {

    private nl.alvinor.socie.model.modules.Module module;
    private PwaViewModel pwaViewModel;
    private PwaInCheckRowWidget pwaInCheckRowWidget;
    private ActivityResultLauncher<Intent> checkInScannerLauncher;

    @Override
    protected void readBundle(Bundle args) {
        // The module stays null when arguments are missing or the id is empty. Then getPwaUrl
        // shows the no-results view, and the toolbar keeps its default title.
        if (args != null) {
            String moduleId = args.getString("module_id");
            if (moduleId != null && !moduleId.isEmpty()) {
                module = DataController.getInstance().getModule(moduleId);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pwaInCheckRowWidget = requireView().findViewById(R.id.check_in_row_widget);
        pwaInCheckRowWidget.setOnCheckInClickListener(this::onCheckInClick);
        pwaViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(PwaViewModel.class, PwaRepository.class);
        // The launcher is registered here, ahead of onStart, so it already exists when the row's
        // click listener can fire.
        initActivityResults();
        UtilAnalytics.logScreen(getContext(), "ALLUNITED_PWA_");
    }

    @Override
    public void onStart() {
        super.onStart();
        initCheckInRowWidget(pwaInCheckRowWidget);
        getPwaUrl();
    }

    private void initActivityResults() {
        this.checkInScannerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        initCheckInRowWidget(pwaInCheckRowWidget);
                    }
                });
    }

    private void initCheckInRowWidget(PwaInCheckRowWidget row) {
        // The row starts hidden. It is shown only for ALLUNITED_PWA_WEBSHOP modules with check-in
        // enabled and not yet checked in.
        row.setVisibility(View.GONE);

        if (module != null && module.getType().equals("ALLUNITED_PWA_WEBSHOP")) {
            boolean isCheckedInEnabled = PwaHelper.isCheckedInEnabled();
            boolean isCheckedIn = PwaHelper.isCheckedIn();

            if (isCheckedInEnabled && isCheckedIn) {
                // The checkout moment comes from the member's extra fields as text. It is parsed
                // with a literal Z and milliseconds as UTC, then reduced to a time of day for the
                // subtitle.
                String checkOutDateString = String.valueOf(DataController.getInstance().getMeMembership().getExtraFields().get("checkOutDate"));

                DateTime checkOutDate = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .withZoneUTC()
                        .parseDateTime(checkOutDateString);

                String checkOutDateFormatted = DateHelper.getTimeOfDate(checkOutDate.toDate());

                String subtitle = getResources().getString(R.string.allunited_courts_reservations_checked_in)
                        + " " + getResources().getString(R.string.common_valid_until, checkOutDateFormatted);
                getToolbar().setSubtitle(subtitle);

                // The page is requested again here. After a scanner result, the web content
                // reloads along with the subtitle.
                getPwaUrl();
            }

            // Enabled but not checked in is the only case that offers the check-in button.
            if (isCheckedInEnabled && !isCheckedIn) {
                row.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        super.initToolbar(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void onCheckInClick(View v) {
        // The scanner is launched only while the fragment has a context and an activity.
        if (getContext() != null && getActivity() != null) {
            Intent checkInIntent = new Intent(getContext(), ActAllUnitedCheckInScanner.class);
            checkInScannerLauncher.launch(checkInIntent);
        }
    }

    public void getPwaUrl() {
        if (module != null) {
            getLoadingView().setVisibility(View.VISIBLE);
            // The loading view is shown first. Each response the view model emits goes to
            // updateContent, observed with this fragment as lifecycle owner.
            this.pwaViewModel.getUrl(module, true).observe(this, this::updateContent);
        } else {
            setNoResultsView(true);
        }
    }

    public void updateContent(PwaResponse data) {
        // A null response leaves no URL to load, so the no-results view is shown instead.
        if (data != null) {
            loadUrl(data.getUrl());
        } else {
            getNoResultsView().setVisibility(View.VISIBLE);
        }
    }
}
