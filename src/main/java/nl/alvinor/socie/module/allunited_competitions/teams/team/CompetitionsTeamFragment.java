/*
 * Shows one competition team. On view creation it reads the "competitorId" argument, shows a shirt
 * icon as a placeholder logo, and requests the team through the feed loader. When the response
 * arrives, the listener stores it in the shared `team` field, fills the name, description and
 * logo, sets the favorite star and builds a four-tab pager. Tapping a toolbar star sends an add or
 * delete favorite request. After an add, the favorite list is reloaded into DataController; after
 * a delete, the entry is removed locally. Both paths then redraw the star from DataController's
 * state.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.favorites.FavoriteTeamResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsTeamFragment extends Fragment {

    private Toolbar toolbar;
    private SimpleDraweeView logo_image_view;
    private TextView tvName;
    private TextView tvDescription;
    private ViewPager2 viewPager;

    private String competitorId;
    /**
     * Stays null until the competitor request returns a non-null team. While it is null, menu
     * clicks and setFavoriteStar do nothing, so no favorite request can be sent without a
     * favoriteKey.
     */
    private CompetitionsTeamResponse team;

    public CompetitionsTeamFragment() {
        super(R.layout.competitions_team_fragment);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        // requireArguments throws if the fragment was created without arguments. A missing key
        // gives a null id, which is passed to the loader unchanged.
        competitorId = requireArguments().getString("competitorId");
        viewPager = requireView().findViewById(R.id.view_pager);

        int color = ContextCompat.getColor(requireContext(), R.color.txtBlue);

        TextDrawable iconShirt = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_shirt);
        iconShirt.setColor(color);
        iconShirt.getCurrent().setBounds(0, 0, 5, 5);

        logo_image_view = requireView().findViewById(R.id.logo_image_view);
        // The icon stays in place when the team has no logo link or the request fails.
        logo_image_view.setImageDrawable(iconShirt);
        tvName = requireView().findViewById(R.id.name_text_view);
        tvDescription = requireView().findViewById(R.id.description_text_view);

        // Must run after the views above are looked up, because the response listener writes
        // straight into tvName, tvDescription and logo_image_view.
        loadClub();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_TEAM");
    }

    private void initToolbar() {
        toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Both stars start hidden so the user cannot toggle a favorite before the team and its
        // favoriteKey are known. setFavoriteStar later reveals the correct one.
        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);

        // Listener for items on the toolbar
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Before the team has loaded, every click falls through and returns false, leaving
                // the item unhandled.
                if (team != null) {
                    switch (item.getItemId()) {
                        case R.id.action_star:
                            // Hiding the tapped star right away leaves neither star visible until
                            // a callback calls setFavoriteStar. A hidden item cannot be tapped
                            // twice, so it cannot send a second request meanwhile.
                            toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
                            deleteFavoriteTeam();
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_COMPETITION_FAVORITE_TEAM_REMOVED");
                            return true;

                        case R.id.action_star_empty:
                            toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
                            addFavoriteTeam();
                            UtilAnalytics.logEvent(getContext(), "ALLUNITED_COMPETITION_FAVORITE_TEAM_ADDED");
                            return true;
                    }
                }
                return false;
            }
        });
    }

    private void initAdapter(CompetitionsTeamResponse team) {
        // Network callbacks can arrive after the fragment has been removed. Without this check,
        // requireView would throw there.
        if (isFragmentUIActive()) {
            viewPager.setAdapter(new CompetitionsTeamViewPagerAdapter(this, team));
            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);

            initTabLayout();
        }
    }

    private void initTabLayout() {
        TabLayout tabLayout = requireView().findViewById(R.id.tab_layout);

        // The four titles match the adapter's item count of 4. attach needs the adapter to be set
        // on the pager already, which is why initAdapter calls this last.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    if (position == 0) {
                        tab.setText(R.string.common_about);
                    } else if (position == 1) {
                        tab.setText(R.string.teams_schedule);
                    } else if (position == 2) {
                        tab.setText(R.string.common_results);
                    } else if (position == 3) {
                        tab.setText(R.string.teams_standing);
                    }
                }
        ).attach();
    }

    /**
     * The page index follows tab order: 0 about, 1 schedule, 2 results, 3 standing. viewPager is
     * only assigned in onViewCreated, so calling this earlier throws a NullPointerException.
     */
    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page, true);
    }

    /**
     * Acts only for a user with a membership reference and after the team has loaded. It shows the
     * filled star when DataController holds a favorite under team.favoriteKey, and the empty star
     * otherwise.
     */
    private void setFavoriteStar() {
        if (DataController.getInstance().getUserMembershipExternalReference() != null && team != null) {
            if (DataController.getInstance().getCompetitionFavoriteTeam(team.favoriteKey) != null) {
                toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
                toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
            } else {
                toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
                toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);
            }

            // This runs on every redraw. For example, after deleting a favorite, the hint balloon
            // appears again whenever DataController then reports no favorite teams.
            if (!DataController.getInstance().hasCompetitionFavoriteTeams()) {
                showBalloon();
            }
        }
    }

    private void showBalloon() {
        if (!isFragmentUIActive()) {
            return;
        }

        View balloonDimView = requireView().findViewById(R.id.balloon_dim_view);
        // Fades an overlay in to 12% opacity over 300 ms. The balloon's dismiss listener fades it
        // back to 0.
        balloonDimView.animate().alpha(0.12f).setDuration(300).start();

        if (getContext() != null) {
            final Balloon balloon = new Balloon.Builder(getContext())
                    .setWidth(Integer.MIN_VALUE)
                    .setHeight(Integer.MIN_VALUE)
                    .setTextResource(R.string.common_add_to_your_favorites)
                    .setTextColorResource(R.color.white)
                    .setTextSize(15f)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_BALLOON)
                    .setArrowPosition(0.87f)
                    .setPadding(12)
                    .setCornerRadius(8f)
                    .setBackgroundColorResource(R.color.btnPrimaryBlue)
                    .setBalloonAnimation(BalloonAnimation.ELASTIC)
                    .setOnBalloonDismissListener(() -> balloonDimView.animate().alpha(0f).setDuration(300).start())
                    .build();

            // A touch outside dismisses the balloon, which in turn triggers the dismiss listener
            // that clears the dim overlay.
            balloon.setOnBalloonOutsideTouchListener((view, motionEvent) -> balloon.dismiss());

            balloon.showAlignBottom(toolbar, 300);
        }
    }

    private void loadClub() {
        // Each request builds its own loader with a matching listener. The listeners are inner
        // classes, so their callbacks write directly to this fragment's fields.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new CompetitorResponseListener(), getContext());
        volleyFeedLoader.getAllUnitedCompetitionCompetitor(competitorId);
    }

    private void addFavoriteTeam() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new CompetitorAddFavoriteResponseListener(), getContext());
        // team is non-null here, because the click handler only calls this after checking it.
        volleyFeedLoader.addAllUnitedCompetitionFavoriteTeam(team.favoriteKey);
    }

    private void deleteFavoriteTeam() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new CompetitorDeleteFavoriteResponseListener(), getContext());
        volleyFeedLoader.deleteAllUnitedCompetitionFavoriteTeam(team.favoriteKey);
    }

    private void reloadFavoriteTeams() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new FavoriteTeamsLoadedListener(), getContext());
        volleyFeedLoader.getAllUnitedCompetitionFavoriteTeams();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // The status bar color follows whether this fragment is the primary navigation fragment.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    public boolean isFragmentUIActive() {
        // True while the fragment is added and is neither detached nor being removed. Callbacks
        // use it before touching views or showing toasts.
        return isAdded() && !isDetached() && !isRemoving();
    }

    private class CompetitorResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamResponse> {
        @Override
        public void onResponse(CompetitionsTeamResponse response) {
            // Failures arrive here as null. In that case the loading animation stays visible, the
            // tabs are never built and both stars remain hidden.
            if (response != null) {
                team = response;

                tvName.setText(team.teamAlias);
                tvDescription.setText(team.competitorName);

                if (team.logoLink != null && team.logoLink.length() > 0) {
                    logo_image_view.setImageURI(team.logoLink);
                }

                setFavoriteStar();
                // The pager receives this same team object, and the adapter hands it to every tab
                // page.
                initAdapter(team);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage error) {
            onResponse(null);
        }
    }

    private class CompetitorAddFavoriteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamResponse> {
        @Override
        public void onResponse(CompetitionsTeamResponse response) {
            // Success and failure take the same path, because onRequestFailed forwards null.
            // Instead of adding locally, the favorite list is refetched, so the star is redrawn
            // only when FavoriteTeamsLoadedListener receives a non-null list.
            reloadFavoriteTeams();

            if (isFragmentUIActive()) {
                Toast.makeText(getContext(), R.string.common_added, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage error) {
            onResponse(null);
        }
    }

    private class CompetitorDeleteFavoriteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsTeamResponse> {
        @Override
        public void onResponse(CompetitionsTeamResponse response) {
            // Runs on failure too, since onRequestFailed forwards null. The entry is removed
            // locally without refetching, and the star is redrawn right away.
            DataController.getInstance().removeCompetitionFavoriteTeam(team.favoriteKey);
            setFavoriteStar();

            if (isFragmentUIActive()) {
                Toast.makeText(getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage error) {
            onResponse(null);
        }
    }

    private class FavoriteTeamsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<FavoriteTeamResponse[]> {
        @Override
        public void onResponse(FavoriteTeamResponse[] response) {
            // When the reload fails, the stored favorites are left as they were and
            // setFavoriteStar is not called. Both stars then stay hidden after an add tap.
            if (response != null) {
                DataController.getInstance().setCompetitionFavoriteTeams(response);
                setFavoriteStar();
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage error) {
            onResponse(null);
        }
    }
}
