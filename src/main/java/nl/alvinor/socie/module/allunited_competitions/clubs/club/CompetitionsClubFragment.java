/*
 * Detail screen for one club. It reads the club passed under "club", fills the header straight
 * away from that copy, then requests the full record by clubId. When a non-null record arrives, it
 * replaces the stored club and builds a three-tab pager (about, schedule, results) over it, then
 * hides the loading view. A failed request changes nothing: the pager gets no adapter and the
 * loading view is not hidden.
 */
package nl.alvinor.socie.module.allunited_competitions.clubs.club;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class CompetitionsClubFragment extends Fragment {

    private ViewPager2 viewPager;
    private SimpleDraweeView logo_image_view;
    private TextView tvName;
    private TextView tvDescription;
    private CompetitionsClubResponse club;

    public CompetitionsClubFragment() {
        super(R.layout.competitions_club_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        viewPager = requireView().findViewById(R.id.view_pager);

        // requireArguments throws if no arguments were set. A missing "club" entry gives null,
        // which the header code below allows for.
        club = (CompetitionsClubResponse) requireArguments().getSerializable("club");

        // A flag icon tinted txtBlue is shown first and stays as the logo whenever the club has no
        // logo link.
        @ColorInt int currentColor = ContextCompat.getColor(requireContext(), R.color.txtBlue);
        TextDrawable drawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_flag);
        drawable.setColor(currentColor);
        drawable.getCurrent().setBounds(0, 0, 5, 5);

        logo_image_view = requireView().findViewById(R.id.logo_image_view);
        logo_image_view.setImageDrawable(drawable);

        tvName = requireView().findViewById(R.id.name_text_view);
        tvDescription = requireView().findViewById(R.id.description_text_view);

        if (club != null) {
            if (club.logoLink != null) {
                logo_image_view.setImageURI(club.logoLink);
            }

            tvName.setText(club.clubName);

            // Without a city, the description keeps the text it has from the layout.
            if (club.address != null && club.address.city != null) {
                tvDescription.setText(club.address.city);
            }
        }

        loadClub();

        UtilAnalytics.logScreen(getContext(), "ALLUNITED_COMPETITION_CLUB");
    }

    private void initToolbar() {
        // Black is used for the status bar and toolbar foreground, while the toolbar itself is
        // made transparent so the header behind it shows through.
        @ColorInt int color = getResources().getColor(R.color.black);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        ToolbarHelper.paintStatusBar(getActivity(), 0, color);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        ToolbarHelper.setForegroundColor(toolbar, color);
    }

    private void initAdapter(CompetitionsClubResponse club) {
        // The answer can arrive after the user has left. This check prevents requireView from
        // throwing on a fragment that is no longer attached.
        if (isFragmentUIActive()) {
            CompetitionsClubFragmentAdapter adapter = new CompetitionsClubFragmentAdapter(this, club);

            viewPager.setAdapter(adapter);
            requireView().findViewById(R.id.loading_animation_view).setVisibility(View.GONE);
            initTabLayout();
        }
    }

    private void initTabLayout() {
        TabLayout tabLayout = requireView().findViewById(R.id.tab_layout);
        // The tab titles follow the adapter's page order: 0 about, 1 matches (schedule), 2 scores
        // (results).
        new TabLayoutMediator(tabLayout, viewPager, ((tab, position) -> {
            if (position == 0) {
                tab.setText(R.string.common_about);
            } else if (position == 1) {
                tab.setText(R.string.teams_schedule);
            } else if (position == 2) {
                tab.setText(R.string.common_results);
            }
        })).attach();
    }

    /**
     * viewPager is assigned in onViewCreated, so this may only be called after that. It animates
     * the move to the given tab.
     */
    public void setCurrentPage(int currentItem) {
        viewPager.setCurrentItem(currentItem, true);
    }

    private void loadClub() {
        new VolleyFeedLoader(new ClubResponseListener(), getContext()).getAllUnitedCompetitionClub(club.clubId);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Recolours the status bar each time this screen becomes, or stops being, the primary
        // navigation fragment.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private class ClubResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<CompetitionsClubResponse> {

        @Override
        public void onResponse(CompetitionsClubResponse club) {
            // A null from the failure path is ignored, so the header keeps the data from the
            // argument.
            if (club != null) {
                // Storing the fresh record means later uses of club see the full response rather
                // than the list-row copy.
                CompetitionsClubFragment.this.club = club;
                initAdapter(club);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            onResponse(null);
        }
    }
}
