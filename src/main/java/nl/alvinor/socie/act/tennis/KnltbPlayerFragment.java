/*
 * Shows one player, taken from a search result passed along or else from the cache. It fills the
 * header once and hands teams and tournaments to a child overview fragment. It sends no request
 * for the player itself; its only request asks whether the player is a favorite. The favorite id
 * picks the button's label and what a tap sends, and the favorite results replace it.
 */
package nl.alvinor.socie.act.tennis;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.helper.KnltbHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.knltb.Favorite;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * A KNLTB player with their teams and tournaments; the member can make the player a favorite.
 * The argument "tennisBondsnummer" names the player; a "player" found by a search may come along,
 * otherwise the cached player with that number is shown.
 */
public class KnltbPlayerFragment extends Fragment {

    private String tennisBondsnummer;
    /**
     * Null means the player is not a favorite. The favorite results set it, and toggleFavorite
     * reads it to choose between deleting and creating.
     */
    private String favoriteId;
    private Button favoriteButton;

    public KnltbPlayerFragment() {
        super(R.layout.knltb_player_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tennisBondsnummer = requireArguments().getString("tennisBondsnummer");
        // A search passes the player it found, so the header can be filled without a lookup.
        KnltbPlayer player = (KnltbPlayer) requireArguments().getSerializable("player");
        if (player == null) {
            // The first cached player for the number is used. With none, the header shows only the
            // number.
            List<KnltbPlayer> players = DataController.getInstance().getKnltbPlayers(tennisBondsnummer);
            if (players != null && !players.isEmpty()) {
                player = players.get(0);
            }
        }

        // For example, with no player and number 12345, the title, the name and the info line all
        // read "12345".
        String name = player != null && player.getName() != null ? player.getName() : tennisBondsnummer;
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, name);

        ((TextView) view.findViewById(R.id.name_text_view)).setText(name);
        ((TextView) view.findViewById(R.id.info_text_view)).setText(player != null
                ? KnltbHelper.join(tennisBondsnummer, KnltbHelper.getPlayerInfo(getContext(), player))
                : tennisBondsnummer);

        favoriteButton = view.findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        // Drawn before the favorite check answers, so the button starts with the add label.
        updateFavoriteButton();

        // Only on a fresh start. After recreation, the child fragment manager restores the
        // overview itself, and adding it again would swap in a new instance.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.player_overview_container, FragmentKnltbPlayerOverview.newInstance(tennisBondsnummer))
                    .commit();
        }

        new VolleyFeedLoader(this, getContext()).getFavorites("tennisBondsnummer", tennisBondsnummer);

        UtilAnalytics.logScreen(getContext(), "KNLTB_PLAYER", "tennis_bondsnummer", tennisBondsnummer);
    }

    private void updateFavoriteButton() {
        favoriteButton.setEnabled(true);
        favoriteButton.setText(favoriteId != null ? R.string.teams_remove_favorite : R.string.teams_add_favorite);
    }

    private void toggleFavorite() {
        // The button stays disabled until an answer comes, so a double tap sends one request.
        favoriteButton.setEnabled(false);
        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        if (favoriteId != null) {
            loader.deleteFavorite(favoriteId);
        } else {
            // The player favorite carries only the key and the number, with no label or text.
            loader.setFavorite("tennisBondsnummer", tennisBondsnummer);
        }
    }

    /**
     * The list holds the member's favorites for this player number; any entry means it is one.
     */
    public void onFavoritesResult(List<Favorite> favorites) {
        if (getView() == null) return;

        // Only the first entry's id is kept; an empty list means the player is not a favorite.
        favoriteId = favorites.isEmpty() ? null : favorites.get(0).get_id();
        updateFavoriteButton();
    }

    public void onSetFavoriteResult(String favoriteId) {
        if (getView() == null) return;

        this.favoriteId = favoriteId;
        updateFavoriteButton();
    }

    public void onDeleteFavoriteResult() {
        // This runs before the view check, so the cached favorite player is dropped even when the
        // screen has closed.
        DataController.getInstance().removeKnltbFavoritePlayer(tennisBondsnummer);
        if (getView() == null) return;

        favoriteId = null;
        updateFavoriteButton();
    }

    public void requestFailed() {
        if (getView() == null) return;

        // The button becomes tappable again, with its label unchanged.
        updateFavoriteButton();
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
