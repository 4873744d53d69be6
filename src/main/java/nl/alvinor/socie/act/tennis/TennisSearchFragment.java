/*
 * Lets a member search for tennis partners by weekday and daypart, and shows who matches.
 * onViewCreated binds the views and fills the checkboxes from the availability cached in
 * DataController. onResume reloads that availability from the server. search() builds a request
 * from the ticked boxes and starts the player search. The public callbacks receive the loader's
 * answers and update the views held in the fields. Each callback returns early once the view is
 * gone.
 */
package nl.alvinor.socie.act.tennis;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Tennis buddy search: finds members who are available on the chosen weekdays and dayparts. The
 * choice starts from the member's own availability, which the settings screen edits.
 */
public class TennisSearchFragment extends Fragment {

    /**
     * All view fields are bound in onViewCreated and are only read while getView() is non-null,
     * which is why every callback checks that first.
     */
    private TextView availabilityTextView;
    private LinearLayout daysGroup;
    private LinearLayout daypartsGroup;
    private View progressBar;
    private View resultsHeader;
    private LinearLayout resultsList;
    private View emptyTextView;

    public TennisSearchFragment() {
        super(R.layout.tennis_search_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.tennis_search_find_buddy));

        // These lookups must run before the listeners below, because search() reads daysGroup and
        // daypartsGroup when clicked.
        availabilityTextView = view.findViewById(R.id.availability_text_view);
        daysGroup = view.findViewById(R.id.days_view_group);
        daypartsGroup = view.findViewById(R.id.dayparts_view_group);
        progressBar = view.findViewById(R.id.progress_bar);
        resultsHeader = view.findViewById(R.id.results_header_text_view);
        resultsList = view.findViewById(R.id.results_list);
        emptyTextView = view.findViewById(R.id.empty_text_view);

        view.findViewById(R.id.settings_button).setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.tennis_search_settings_fragment));
        view.findViewById(R.id.search_button).setOnClickListener(v -> search());

        // The cache is null until an availability has been loaded, so the checkboxes are then
        // built with no ticked days or dayparts.
        TennisSearchAvailability availability = DataController.getInstance().getTennisSearchAvailability();
        KnltbHelper.addAvailabilityCheckBoxes(daysGroup, daypartsGroup,
                availability != null ? availability.days : null, availability != null ? availability.dayparts : null);

        UtilAnalytics.logScreen(getContext(), "TENNIS_SEARCH", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every return, so a change made in the settings screen shows at once.
        new VolleyFeedLoader(this, getContext()).getTennisSearchAvailability();
    }

    /**
     * Shows whether, and when, others can find the member. The search choice is only taken over
     * while nothing has been searched yet, so a choice in progress is kept.
     */
    public void onTennisSearchAvailabilityResult(TennisSearchAvailability availability) {
        // The load started in onResume can answer after the view was destroyed; without this check
        // the stale view fields would be written.
        if (getView() == null) return;

        // A missing availability is shown the same as one switched off.
        if (availability == null || !availability.available) {
            availabilityTextView.setText(R.string.tennis_search_not_available);
        } else {
            availabilityTextView.setText(R.string.tennis_search_available_text);
        }

        // An empty results list counts as not searched, so a search that found nobody still lets a
        // reload overwrite the ticked boxes.
        if (availability != null && resultsList.getChildCount() == 0) {
            KnltbHelper.addAvailabilityCheckBoxes(daysGroup, daypartsGroup, availability.days, availability.dayparts);
        }
    }

    private void search() {
        TennisSearchRequest request = new TennisSearchRequest();
        // The request is built from the boxes as they are ticked at the moment of the click, not
        // from the stored availability.
        request.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        request.days = KnltbHelper.getCheckedTags(daysGroup);
        request.dayparts = KnltbHelper.getCheckedTags(daypartsGroup);

        // Old results stay visible until the answer arrives; only the progress bar and the empty
        // text change here.
        progressBar.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        new VolleyFeedLoader(this, getContext()).getTennisSearchPlayers(request);
    }

    public void onTennisSearchPlayersResult(List<TennisSearchResponse> players) {
        if (getView() == null) return;

        progressBar.setVisibility(View.GONE);
        // Cleared first, so a repeated search replaces the earlier rows instead of adding to them.
        resultsList.removeAllViews();
        // For example, an empty answer hides the header and shows the empty text, while three
        // players show the header and three rows.
        resultsHeader.setVisibility(players.isEmpty() ? View.GONE : View.VISIBLE);
        emptyTextView.setVisibility(players.isEmpty() ? View.VISIBLE : View.GONE);

        for (TennisSearchResponse player : players) {
            // A player without a single rating gets a null rating, so only the remarks are passed
            // to join.
            String rating = player.ratingSingle != null ? getString(R.string.tennis_search_single) + " " + player.ratingSingle : null;
            // Each row captures its own player, so a click opens that player's membership.
            KnltbHelper.addRow(resultsList, MembershipHelper.getFullName(getContext(), player.appendedMembership),
                    KnltbHelper.join(rating, player.remarks),
                    v -> MembershipHelper.openMembership(getContext(), player.appendedMembership));
        }
    }

    public void requestFailed() {
        if (getView() == null) return;

        progressBar.setVisibility(View.GONE);
        // The view check above means the fragment is attached, so requireContext has a context to
        // return.
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
