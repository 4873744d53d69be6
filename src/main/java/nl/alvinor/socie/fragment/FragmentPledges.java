/*
 * Shows the member's pledge campaigns and, in each row, the amount they have pledged so far.
 * onViewCreated reads the module argument, sets up the toolbar and the loading view, and calls
 * loadPledges to request the campaign list. onPledgeSettingsResult rebuilds every row and sends
 * one current-pledge request per campaign. onPledgeResult finds the row for each answer through
 * amountTextViews, which is keyed by campaign id. requestFailed handles failures of both kinds of
 * request, and a window-focus reload repeats the whole sequence.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActDetailPledge;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.pledges.Pledge;
import nl.alvinor.socie.model.pledges.PledgeSettings;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The pledges a church asks its members for (one per campaign and year), each with the member's
 * current pledge once it is loaded. A tap opens the pledge to make or change it.
 */
public class FragmentPledges extends Fragment {

    /**
     * Read from the arguments as a Serializable and may be null; when it is null the toolbar keeps
     * its default title.
     */
    private Module module;

    private LinearLayout pledgesContainer;
    private LoadingViewHelper loadingViewHelper;

    /**
     * Maps a campaign id to the amount line of its row, so a pledge that arrives later lands in
     * the right row. It is cleared whenever the list is rebuilt, so a pledge answering for an old
     * row finds no entry and is dropped. If two campaigns share an id, the later row keeps the
     * entry.
     */
    private final Map<String, TextView> amountTextViews = new HashMap<>();

    public FragmentPledges() {
        // The layout id goes to the Fragment constructor, which inflates it itself, so no
        // onCreateView is needed.
        super(R.layout.fragment_pledges);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        module = (Module) requireArguments().getSerializable("module");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        pledgesContainer = view.findViewById(R.id.pledges_container);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);
        // The loading state stays until the first list result or failure replaces it.
        loadingViewHelper.loading();

        // A pledge made in the detail screen shows when this screen regains focus.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadPledges);

        loadPledges();

        UtilAnalytics.logScreen(getContext(), "PLEDGES", null, null);
    }

    private void loadPledges() {
        // A new loader is made for each request, with this fragment passed as the receiver of the
        // result.
        new VolleyFeedLoader(this, getContext()).getPledgeSettings();
    }

    public void onPledgeSettingsResult(List<PledgeSettings> pledgeSettings) {
        // The answer can arrive after the view is destroyed; its views would then be stale, so the
        // answer is ignored.
        if (getView() == null) {
            return;
        }

        // Rows are rebuilt from scratch, so each focus reload replaces the list instead of adding
        // to it.
        pledgesContainer.removeAllViews();
        amountTextViews.clear();

        // An empty list shows the no-results state with the pledges-empty text, and no rows.
        if (pledgeSettings.isEmpty()) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.pledges_empty);
            return;
        }
        loadingViewHelper.hide();

        for (PledgeSettings settings : pledgeSettings) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.pledge_row_view, pledgesContainer, false);
            ((TextView) row.findViewById(R.id.name_text_view)).setText(settings.getName());
            ((TextView) row.findViewById(R.id.year_text_view)).setText(settings.getYear());

            TextView amountTextView = row.findViewById(R.id.amount_text_view);
            // Stays hidden until a positive amount arrives for this campaign.
            amountTextView.setVisibility(View.GONE);
            amountTextViews.put(settings.getId(), amountTextView);

            // The listener captures this iteration's settings, so each row opens its own campaign
            // id.
            row.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), ActDetailPledge.class);
                intent.putExtra("pledge_id", settings.getId());
                startActivity(intent);
            });
            pledgesContainer.addView(row);

            // The member's own pledge of each campaign is shown in its row.
            new VolleyFeedLoader(this, getContext()).getPledgeCurrent(settings.getId());
        }
    }

    public void onPledgeResult(Pledge pledge) {
        // A pledge without a campaign id cannot be matched to a row.
        if (getView() == null || pledge.getPledgeId() == null) {
            return;
        }

        TextView amountTextView = amountTextViews.get(pledge.getPledgeId());
        // An amount of 0 or less leaves the line hidden, as does an id with no row, for example
        // after the list was rebuilt.
        if (amountTextView != null && pledge.getAmount() > 0) {
            amountTextView.setText(getString(R.string.pledges_your_pledge, CurrencyHelper.getCurrency((double) pledge.getAmount())));
            amountTextView.setVisibility(View.VISIBLE);
        }
    }

    public void requestFailed() {
        if (getView() == null) {
            return;
        }
        // Only a failed list leaves the screen empty; a failed row amount stays hidden.
        if (pledgesContainer.getChildCount() == 0) {
            // When the list itself has failed, the error text replaces the empty screen.
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_request_failed);
        }
    }
}
