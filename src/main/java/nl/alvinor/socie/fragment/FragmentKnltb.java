/*
 * Builds the KNLTB start screen: the toolbar, the search and favorites buttons, and a card for the
 * member's own player, whose number comes from KnltbHelper.getMyTennisBondsnummer. When that
 * number exists, a player list cached in DataController is shown at once. A fresh VolleyFeedLoader
 * request follows and answers in onKnltbPlayersResult or requestFailed. A
 * FragmentKnltbPlayerOverview child is also added for the player's teams and tournaments. Without
 * a number, only a notice and the two buttons remain.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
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
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Start screen of the TENNIS_KNLTB module: the current member's own KNLTB player with their teams
 * and tournaments, and the ways to search and to open the favorites.
 */
public class FragmentKnltb extends Fragment {

    /**
     * Set in onViewCreated; null means the member has no number, and then neither the cached
     * lookup nor the request runs, so onKnltbPlayersResult is never reached with a null number.
     */
    private String tennisBondsnummer;
    private View playerViewGroup;
    private TextView playerNameTextView;
    private TextView playerInfoTextView;

    public FragmentKnltb() {
        super(R.layout.fragment_knltb);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Module module = null;
        if (getArguments() != null) {
            module = DataController.getInstance().getModule(getArguments().getString("module_id"));
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Falls back to the fixed KNLTB title when there are no arguments or the module id is
        // unknown.
        ToolbarHelper.init(toolbar, module != null ? module.getName() : getString(R.string.knltb_title));

        view.findViewById(R.id.search_button).setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.knltb_search_fragment));
        view.findViewById(R.id.favorites_button).setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.knltb_favorites_fragment));

        playerViewGroup = view.findViewById(R.id.player_view_group);
        playerNameTextView = view.findViewById(R.id.player_name_text_view);
        playerInfoTextView = view.findViewById(R.id.player_info_text_view);
        TextView noNumberTextView = view.findViewById(R.id.no_number_text_view);

        tennisBondsnummer = KnltbHelper.getMyTennisBondsnummer();

        // Without a KNLTB number the member can still search and open favorites, but has no own
        // player to show.
        if (tennisBondsnummer == null) {
            playerViewGroup.setVisibility(View.GONE);
            noNumberTextView.setVisibility(View.VISIBLE);
        } else {
            noNumberTextView.setVisibility(View.GONE);
            // The number is shown as the name until a player result replaces it.
            playerNameTextView.setText(tennisBondsnummer);
            playerViewGroup.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("tennisBondsnummer", tennisBondsnummer);
                NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, bundle);
            });

            List<KnltbPlayer> players = DataController.getInstance().getKnltbPlayers(tennisBondsnummer);
            if (players != null) {
                onKnltbPlayersResult(players);
            }
            // Runs even when a cached list was already drawn, so the card is redrawn with the
            // server's answer.
            new VolleyFeedLoader(this, getContext()).getKnltbPlayers(tennisBondsnummer, null);

            // On recreation the child fragment manager restores the existing overview itself, so
            // adding it again would put a second copy in the container.
            if (savedInstanceState == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.player_overview_container, FragmentKnltbPlayerOverview.newInstance(tennisBondsnummer))
                        .commit();
            }
        }

        UtilAnalytics.logScreen(getContext(), "KNLTB", null, null);
    }

    /**
     * Shows the player whose number is the member's own, or the first one found.
     */
    public void onKnltbPlayersResult(List<KnltbPlayer> players) {
        // An empty list leaves the card as it is, still showing the number.
        if (getView() == null || players.isEmpty()) return;

        KnltbPlayer player = players.get(0);
        // The comparison ignores case, and a later match overwrites an earlier one. For own number
        // "123" and players numbered "999" and "123", the second is chosen; if none match, the
        // first stays.
        for (KnltbPlayer candidate : players) {
            if (tennisBondsnummer.equalsIgnoreCase(candidate.getTennisBondsnummer())) {
                player = candidate;
            }
        }

        // A player without a name is shown by its number.
        playerNameTextView.setText(player.getName() != null ? player.getName() : player.getTennisBondsnummer());
        playerInfoTextView.setText(KnltbHelper.join(player.getTennisBondsnummer(), KnltbHelper.getPlayerInfo(getContext(), player)));
    }

    public void requestFailed() {
        // Only a context is needed for the toast, so this checks the context rather than the view.
        if (getContext() == null) return;
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }
}
