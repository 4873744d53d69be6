/*
 * Shows the ladder leagues of a module and the standing of the chosen one. onResponse fills the
 * spinner, keeps the earlier choice when it is still listed, and requests that league's standing.
 * getLadderLeagueStandingResult redraws from the DataController cache through showStanding.
 * showStanding sorts participants by level, adds challenge taps when allowed, and shows the
 * member's own match with a score button. Challenges and scores go through the loader; their
 * success callbacks reload the standing, and failures stop the spinner and show a toast. The
 * shared field coursecode ties the spinner, the standing, the matches button and every request
 * together.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.LadderLeagueHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.LadderLeague;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Start screen of the LADDERLEAGUE module: the participants of the chosen ladder league by level.
 * The member challenges a participant by tapping them, and enters the score of their own upcoming
 * challenge here; the matches screen lists all challenges.
 */
public class FragmentTennisLadderLeagueStandings extends Fragment implements VolleyFeedLoader.VolleyFeedListener<LadderLeague[]> {

    private String moduleId;
    /**
     * Kept in the same order as the spinner items, so a spinner position indexes this list.
     */
    private final List<LadderLeague> ladderLeagues = new ArrayList<>();
    /**
     * Course code of the chosen league. It is null before leagues load or when the module has
     * none, and the matches button does nothing while it is null.
     */
    private String coursecode;

    private SwipeRefreshLayout swipeRefreshLayout;
    private Spinner leagueSpinner;
    private View myMatchViewGroup;
    private TextView myMatchTextView;
    private View scoreButton;
    private LinearLayout participantsList;
    private View emptyTextView;

    public FragmentTennisLadderLeagueStandings() {
        super(R.layout.fragment_tennis_ladder_league_standings);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");
        Module module = DataController.getInstance().getModule(moduleId);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, module != null ? module.getName() : null);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::loadLadderLeagues);
        leagueSpinner = view.findViewById(R.id.league_spinner);
        myMatchViewGroup = view.findViewById(R.id.my_match_view_group);
        myMatchTextView = view.findViewById(R.id.my_match_text_view);
        scoreButton = view.findViewById(R.id.score_button);
        participantsList = view.findViewById(R.id.participants_list);
        emptyTextView = view.findViewById(R.id.empty_text_view);

        // Opens the matches screen for the chosen league, passing its module id and course code.
        view.findViewById(R.id.matches_button).setOnClickListener(v -> {
            if (coursecode == null) return;
            Bundle bundle = new Bundle();
            bundle.putString("module_id", moduleId);
            bundle.putString("coursecode", coursecode);
            NavigationHelper.navigate(getContext(), R.id.ladder_league_matches_fragment, bundle);
        });

        leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                String selected = ladderLeagues.get(position).coursecode;
                // onResponse sets coursecode itself before loading, so when the spinner reports
                // that same position this check stops a second request.
                if (!selected.equals(coursecode)) {
                    coursecode = selected;
                    showStanding();
                    loadLadderLeagueStanding();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The spinner reports a selection only after leagues exist, so this call starts the whole
        // chain.
        loadLadderLeagues();

        UtilAnalytics.logScreen(getContext(), UtilAnalytics.SCREEN_LADDERLEAGUE_STANDINGS, null, null);
    }

    private void loadLadderLeagues() {
        // The spinner is stopped by the standing result, by requestFailed, or when no leagues are
        // returned.
        swipeRefreshLayout.setRefreshing(true);
        new VolleyFeedLoader(this, getContext()).getLadderLeagues(moduleId);
    }

    private void loadLadderLeagueStanding() {
        swipeRefreshLayout.setRefreshing(true);
        new VolleyFeedLoader(this, getContext()).getLadderLeagueStanding(moduleId, coursecode);
    }

    /**
     * The ladder leagues of the module; the first one is shown unless one was chosen before.
     */
    @Override
    public void onResponse(LadderLeague[] response) {
        // A response after the view is destroyed would touch stale views, so it is dropped.
        if (getView() == null) return;

        ladderLeagues.clear();
        ladderLeagues.addAll(Arrays.asList(response));

        List<String> names = new ArrayList<>();
        // Defaults to the first league. The loop moves it to the index whose code equals the
        // current one, and the last match wins. With leagues A, B and C and B chosen before,
        // selected is 1. A null coursecode matches nothing and stays at 0.
        int selected = 0;
        for (int i = 0; i < ladderLeagues.size(); i++) {
            names.add(ladderLeagues.get(i).course);
            if (ladderLeagues.get(i).coursecode.equals(coursecode)) {
                selected = i;
            }
        }
        // A new adapter is set on each response, built from the league names in list order.
        leagueSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        // With one league or none there is nothing to choose, so the spinner is hidden.
        leagueSpinner.setVisibility(ladderLeagues.size() > 1 ? View.VISIBLE : View.GONE);

        // No leagues: coursecode is cleared so showStanding shows the empty text, and no standing
        // is requested.
        if (ladderLeagues.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            coursecode = null;
            showStanding();
            return;
        }

        leagueSpinner.setSelection(selected);
        coursecode = ladderLeagues.get(selected).coursecode;
        // Draws any cached standing at once; the request below replaces it when its result
        // arrives.
        showStanding();
        loadLadderLeagueStanding();
    }

    /**
     * The argument is not read; the redraw takes the chosen league's standing from the cache, so a
     * late result for another league does not replace it on screen.
     */
    public void getLadderLeagueStandingResult(LadderLeagueStanding standing) {
        if (getView() == null) return;

        swipeRefreshLayout.setRefreshing(false);
        showStanding();
    }

    /**
     * Draws the cached standing of the chosen league; the loader stores each standing by its
     * course code before calling back.
     */
    private void showStanding() {
        // Everything is reset on each draw, so the match panel only returns when a match is found
        // below.
        participantsList.removeAllViews();
        myMatchViewGroup.setVisibility(View.GONE);

        LadderLeagueStanding standing = coursecode != null ? DataController.getInstance().getLadderLeagueStanding(coursecode) : null;
        // The empty text shows when no league is chosen, nothing is cached, or the standing has no
        // participants.
        if (standing == null || standing.participants == null || standing.participants.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        emptyTextView.setVisibility(View.GONE);

        // May be null; then there is no own match, and no participant counts as the member,
        // because equalsIgnoreCase(null) is false.
        String myExternalReference = DataController.getInstance().getUserMembershipExternalReference();
        LadderLeagueStanding.LadderLeagueMatch myMatch = myExternalReference != null ? LadderLeagueHelper.getMatch(coursecode, myExternalReference) : null;
        // Challenging needs registration open and no current match for the member; with
        // canRegister true but a match found, no row is tappable.
        boolean canChallenge = standing.preferences != null && standing.preferences.canRegister && myMatch == null;

        // Sorts a copy, so the cached standing keeps its own order.
        List<LadderLeagueStanding.LadderLeagueMembership> participants = new ArrayList<>(standing.participants);
        // Levels 3, 1, 2 are listed as 1, 2, 3. The sort is stable, so equal levels keep the
        // server's order.
        Collections.sort(participants, Comparator.comparingInt(participant -> participant.level));
        for (LadderLeagueStanding.LadderLeagueMembership participant : participants) {
            String name = MembershipHelper.getFullName(getContext(), participant.appendedMembership);
            boolean isMe = participant.externalReference != null && participant.externalReference.equalsIgnoreCase(myExternalReference);
            View.OnClickListener onClick = null;
            String text = null;
            // Only other participants marked challengeable get the hint and a tap.
            if (canChallenge && participant.challengeable && !isMe) {
                text = getString(R.string.ladderleague_tap_to_challenge);
                onClick = v -> confirmChallenge(participant.externalReference, name);
            }
            // A participant at level 1 shows as 1. followed by the name.
            KnltbHelper.addRow(participantsList, participant.level + ". " + name, text, onClick);
        }

        if (myMatch != null) {
            // The member's own match panel is filled after the list.
            updateMyMatch(myMatch, myExternalReference);
        }
    }

    private void updateMyMatch(LadderLeagueStanding.LadderLeagueMatch match, String myExternalReference) {
        String challenger = MembershipHelper.getFullName(getContext(), match.challengerAppendedMembership);
        String challenged = MembershipHelper.getFullName(getContext(), match.challengedAppendedMembership);
        myMatchViewGroup.setVisibility(View.VISIBLE);
        myMatchTextView.setText(KnltbHelper.join(getString(R.string.ladderleague_your_match, challenger, challenged),
                KnltbHelper.formatDate(getContext(), match.beginDate)));

        // Each side enters the score once; the button goes when the member's side has done so.
        boolean isChallenger = myExternalReference.equalsIgnoreCase(match.challengerExternalReference);
        // This picks the flag of the member's side. If the member is the challenged side and
        // challengedSubmitted is true, the button is hidden. A reference that matches neither side
        // is treated as the challenged one.
        boolean submitted = isChallenger ? match.challengerSubmitted : match.challengedSubmitted;
        scoreButton.setVisibility(submitted ? View.GONE : View.VISIBLE);
        // The listener is replaced on every draw, so it always holds the current match and names.
        scoreButton.setOnClickListener(v -> enterScore(match, challenger, challenged));
    }

    private void confirmChallenge(String externalReference, String name) {
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.ladderleague_challenge_confirm, name))
                .setPositiveButton(R.string.common_confirm, (dialog, which) -> {
                    swipeRefreshLayout.setRefreshing(true);
                    // The member's own reference is sent as challenger and the tapped participant
                    // as the challenged player.
                    new VolleyFeedLoader(this, getContext()).registerLadderLeagueChallenge(coursecode,
                            DataController.getInstance().getUserMembershipExternalReference(), externalReference);
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    private void enterScore(LadderLeagueStanding.LadderLeagueMatch match, String challenger, String challenged) {
        EditText challengerScore = new EditText(requireContext());
        challengerScore.setHint(challenger);
        // Plain text input, not numeric, so the score is sent in whatever form is typed, only
        // trimmed.
        challengerScore.setInputType(InputType.TYPE_CLASS_TEXT);
        EditText challengedScore = new EditText(requireContext());
        challengedScore.setHint(challenged);
        challengedScore.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Spacing on the left, top and right of the fields, none at the bottom above the buttons.
        fields.setPadding(padding, padding, padding, 0);
        fields.addView(challengerScore);
        fields.addView(challengedScore);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ladderleague_enter_score)
                .setView(fields)
                .setPositiveButton(R.string.common_save, (dialog, which) -> {
                    swipeRefreshLayout.setRefreshing(true);
                    // The score is sent for the current league and this match id, challenger
                    // first.
                    new VolleyFeedLoader(this, getContext()).registerLadderLeagueScore(coursecode, match.matchId,
                            challengerScore.getText().toString().trim(), challengedScore.getText().toString().trim());
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    public void onChallengeSuccess() {
        // The callback can come after the fragment is detached, when there is no context for the
        // toast.
        if (getContext() == null) return;

        ToastHelper.showSocieToast(getContext(), R.string.ladderleague_challenge_sent);
        // Reloading shows the new match and removes the challenge taps.
        loadLadderLeagueStanding();
    }

    public void onScoreSuccess() {
        if (getContext() == null) return;

        ToastHelper.showSocieToast(getContext(), R.string.ladderleague_score_saved);
        // Reloading brings the submitted flag, which hides the score button.
        loadLadderLeagueStanding();
    }

    /**
     * The loader reports failures of this screen here rather than through onRequestFailed.
     */
    public void requestFailed() {
        if (getView() == null) return;

        // Stops the spinner started by any of this screen's requests.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }

    @Override
    public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
        // Failures reported through the listener interface take the same path.
        requestFailed();
    }
}
