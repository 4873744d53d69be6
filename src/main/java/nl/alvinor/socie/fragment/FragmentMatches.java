/*
 * Loads the matches of one module, either upcoming or played as the arguments choose, and lists
 * them in a ListView with pull to refresh. loadMatches starts the request. onResponse sorts the
 * result into allMatches, stores a copy in DataController and calls updateListView. updateListView
 * copies the matches of the chosen activity code into matches and hands that list to a new
 * adapter. onMatchFilter changes the code and redraws. A tap stores the match in DataController's
 * shared slot and opens DialogTeamMatch.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogTeamMatch;
import nl.alvinor.socie.dialog.DialogTeamMatchFilter;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam.AllUnitedTeamMatch;

/**
 * One tab of the MATCHES module: the upcoming matches of all teams, soonest first, or the played
 * ones, newest first. A tap opens the match dialog; the filter dialog narrows the list to one
 * activity type.
 */
public class FragmentMatches extends Fragment implements VolleyFeedLoader.VolleyFeedListener<AllUnitedTeamMatch[]>,
        DialogTeamMatchFilter.OnMatchFilterListener {

    private String moduleId;
    private boolean isUpcoming;
    /**
     * Null until onMatchFilter sets a code, and null keeps every match.
     */
    private String activityCode;
    /**
     * Holds the whole sorted response, while matches holds the filtered subset the adapter shows;
     * both are final and refilled in place.
     */
    private final List<AllUnitedTeamMatch> allMatches = new ArrayList<>();
    private final List<AllUnitedTeamMatch> matches = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private View emptyTextView;

    public FragmentMatches() {
        super(R.layout.fragment_matches);
    }

    public static FragmentMatches newInstance(String moduleId, boolean isUpcoming) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putBoolean("isUpcoming", isUpcoming);

        FragmentMatches fragment = new FragmentMatches();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");
        // A missing flag defaults to the upcoming tab.
        isUpcoming = requireArguments().getBoolean("isUpcoming", true);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pulling to refresh repeats the same request.
        swipeRefreshLayout.setOnRefreshListener(this::loadMatches);
        emptyTextView = view.findViewById(R.id.empty_text_view);
        listView = view.findViewById(R.id.listView);
        // Positions map straight into matches, the list the adapter was given.
        listView.setOnItemClickListener((parent, v, position, id) -> onMatchClicked(matches.get(position)));

        loadMatches();
    }

    private void loadMatches() {
        // The spinner is shown for the first load and for refreshes; onResponse and requestFailed
        // turn it off again.
        swipeRefreshLayout.setRefreshing(true);
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        if (isUpcoming) {
            loader.getUpcomingMatches(moduleId);
        } else {
            loader.getPlayedMatches(moduleId);
        }
    }

    @Override
    public void onResponse(AllUnitedTeamMatch[] response) {
        // The answer can land after the view is destroyed, when the view fields belong to a dead
        // layout.
        if (getView() == null) return;

        swipeRefreshLayout.setRefreshing(false);
        allMatches.clear();
        allMatches.addAll(Arrays.asList(response));
        // Matches without a date go last.
        Collections.sort(allMatches, (match1, match2) -> {
            if (match1.beginDate == null || match2.beginDate == null) {
                // A null date compares as greater than any date, so dateless matches sort after
                // dated ones, and two null dates compare as equal.
                return match1.beginDate == null ? (match2.beginDate == null ? 0 : 1) : -1;
            }
            // Example: matches dated Jan and Mar plus one without a date sort as Jan, Mar, none
            // when upcoming, and as Mar, Jan, none when played.
            return isUpcoming ? match1.beginDate.compareTo(match2.beginDate) : match2.beginDate.compareTo(match1.beginDate);
        });

        // Stored for the filter dialog, which offers the activity types of both tabs.
        if (isUpcoming) {
            // A copy is stored, so clearing allMatches on the next response leaves the stored list
            // unchanged.
            DataController.getInstance().setMatchesUpcoming(new ArrayList<>(allMatches));
        } else {
            DataController.getInstance().setMatchesPlayed(new ArrayList<>(allMatches));
        }
        updateListView();
    }

    /**
     * A null activity code shows all matches again.
     */
    @Override
    public void onMatchFilter(String activityCode) {
        this.activityCode = activityCode;
        // A filter chosen while no view exists is kept, and the next onResponse applies it.
        if (getView() != null) {
            updateListView();
        }
    }

    private void updateListView() {
        matches.clear();
        for (AllUnitedTeamMatch match : allMatches) {
            // A match whose activity code is null is shown only when no filter is set.
            if (activityCode == null || activityCode.equals(match.activityCode)) {
                matches.add(match);
            }
        }

        // Each update installs a new adapter over the refilled matches list.
        listView.setAdapter(new AdapterTeamMatch(getContext(), matches, isUpcoming, null));
        emptyTextView.setVisibility(matches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onMatchClicked(AllUnitedTeamMatch match) {
        // The dialog reads the match from this shared slot, so it is set before the dialog shows.
        DataController.getInstance().setTmpMatch(match);

        Bundle bundle = new Bundle();
        bundle.putBoolean("showActivityType", true);
        bundle.putBoolean("isUpcoming", isUpcoming);
        // The match's group travels in the dialog arguments, while the match itself goes through
        // the shared slot.
        bundle.putSerializable("group", match.appendedGroup);

        DialogTeamMatch dialog = new DialogTeamMatch();
        dialog.setArguments(bundle);
        dialog.show(getChildFragmentManager(), "DialogMatch");
    }

    /**
     * The loader reports failures of this screen here rather than through onRequestFailed.
     */
    public void requestFailed() {
        if (getView() == null) return;

        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }

    @Override
    public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
        // Both failure paths end the same way: the spinner stops and a toast is shown.
        requestFailed();
    }
}
