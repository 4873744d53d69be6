/*
 * Shows the detail screen of one team from AllUnited competition data. The group passed in the
 * arguments picks the layout. The team record is taken from DataController's cache or requested
 * through VolleyFeedLoader, and the outcome arrives through getAllunitedTeamResult or
 * requestFailed. Once a team is present, initBody fills the pool picker, the last and next match,
 * a three-row standing excerpt, training, staff, players, an advertisement and the KNLTB button.
 * The fields poolSelected, teamName and allUnitedTeam are shared by these builders and by the
 * click handlers that open the results, schedule and standing screens, while favorite toggling
 * sends a request and then swaps the add and remove buttons from a refreshed favorites list.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.detail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailTeamFragment extends Fragment {

    /**
     * Index into allUnitedTeam.pools of the pool on screen. It starts at 0 and only the pool
     * spinner changes it, and every builder that calls pools.get(poolSelected) relies on it being
     * within the pool list.
     */
    private int poolSelected;
    /**
     * Name written in place of the own side in match rows and passed to the results and schedule
     * screens. setTeamName derives it from the selected pool and falls back to the team's own
     * name.
     */
    private String teamName;
    private AppendedGroup group;
    private ProgressBar progressBarLoading;
    /**
     * Stays null until a team is loaded. onResume treats null as the signal to load, so once set
     * the team is not requested again while this fragment instance lives.
     */
    private AllUnitedTeam allUnitedTeam;
    private LinearLayout llTeam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a group there is nothing to show, so the fragment navigates up and returns no
        // view.
        group = (AppendedGroup) requireArguments().getSerializable("group");
        if(group == null) {
            NavigationHelper.navigateUp(getContext());
            return null;
        }
        // A group photo selects the layout with a collapsible image header. initHeader and
        // getToolbarColor repeat the same photo test, so they match the inflated layout.
        if(!TextUtils.isEmpty(group.photo)) {
            return inflater.inflate(R.layout.activity_detail_header, container, false);
        } else {
            return inflater.inflate(R.layout.activity_detail, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The group is read again and checked the same way as in onCreateView before any view
        // lookup uses it.
        group = (AppendedGroup) requireArguments().getSerializable("group");
        if(group == null) {
            NavigationHelper.navigateUp(getContext());
            return;
        }

        initToolbar();

        // Both layouts host a ViewStub that receives the team body. An inflated ViewStub removes
        // itself from the hierarchy, so the null check covers the case where it is not found.
        ViewStub stub = view.findViewById(R.id.include);
        if(stub != null) {
            stub.setLayoutResource(R.layout.include_team);
            stub.inflate();
        }

        // loadTeam, getAllunitedTeamResult and requestFailed all use these two views, so they must
        // be looked up before onResume starts loading.
        llTeam = view.findViewById(R.id.llTeam);
        progressBarLoading = view.findViewById(R.id.progressBarLoading);

        if(!TextUtils.isEmpty(group.photo)) {
            initHeader(group.photo, group);
        }


        // Favorite buttons are offered only to users with an external membership reference. In
        // that case exactly one of add or remove stays visible, chosen from the group's current
        // favorite state.
        if(DataController.getInstance().getUserMembershipExternalReference() != null) {
            if(TeamHelper.isFavoriteTeam(group)) {
                view.findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
            view.findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
        }
        ((TextView)view.findViewById(R.id.btnFavoritesAdd)).setText(getString(R.string.teams_add_favorite));
        ((TextView)view.findViewById(R.id.btnFavoritesRemove)).setText(getString(R.string.teams_remove_favorite));
        // Inside the listener, view is the clicked button itself, and findViewById on a view
        // matches that view's own id, so this hides the pressed button. Both buttons then stay
        // hidden until onAllunitedUserDataResult shows the one that applies.
        view.findViewById(R.id.btnFavoritesAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
                updateFavorite();
            }
        });
        view.findViewById(R.id.btnFavoritesRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
                updateFavorite();
            }
        });

        // At this point allUnitedTeam is normally still null, so this call hides the button.
        // initBody calls it again once techTeamId is known.
        initKnltbButton(view);

        UtilAnalytics.logScreen(getContext(), "TEAM", "group_id", group._id);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading happens only when no team is held, so returning to this screen reuses the record
        // already shown.
        if(allUnitedTeam == null) {
            loadTeam();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // The status bar color follows the toolbar color whenever this fragment becomes or stops
        // being the primary navigation fragment.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, getToolbarColor());
    }

    private void initToolbar() {
        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar), getToolbarColor());
    }

    /**
     * Returns 0 when the photo header layout is in use and the primary color otherwise. The null
     * check on group covers calls made before onViewCreated has set it.
     */
    private int getToolbarColor() {
        if(group != null && !TextUtils.isEmpty(group.photo)) {
            return 0;
        }
        return ColorHelper.getPrimaryColor(getContext());
    }

    private void loadTeam() {
        if(group == null) return;

        // The cache is tried first. On a hit the body is built at once without a loader. On a miss
        // the progress bar replaces the body until the loader's result arrives.
        allUnitedTeam = DataController.getInstance().getAllUnitedTeam(group._id);
        if(allUnitedTeam == null) {
            progressBarLoading.setVisibility(View.VISIBLE);
            llTeam.setVisibility(View.GONE);

            VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
            loader.getAllUnitedTeam(group);
        } else {
            initBody();
        }
    }

    /**
     * Stores the fetched team, swaps the progress bar for the body and builds it. initBody returns
     * early on its own if the view is gone by then.
     */
    public void getAllunitedTeamResult(AllUnitedTeam allUnitedTeam) {
        this.allUnitedTeam = allUnitedTeam;

        progressBarLoading.setVisibility(View.GONE);
        llTeam.setVisibility(View.VISIBLE);

        initBody();
    }

    /**
     * The expanded title is made transparent so only tvHeaderTitle shows over the image, while the
     * collapsed bar uses the theme's text and primary colors. Tapping the image opens the same URL
     * in a MediaViewerFragment through the child fragment manager.
     */
    private void initHeader(final String headerUrl, final AppendedGroup group) {
        ((TextView)requireView().findViewById(R.id.tvHeaderTitle)).setText(GroupHelper.getName(getContext(), group));

        CollapsingToolbarLayout collapsingToolbarLayout = requireView().findViewById(R.id.collapsingToolbarLayout);
        if(collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            collapsingToolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(getContext()));
            collapsingToolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(getContext()));
            collapsingToolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(getContext()));
        }

        SimpleDraweeView imgHeader = requireView().findViewById(R.id.imgHeader);
        if(imgHeader != null) {
            imgHeader.setImageURI(headerUrl);
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(headerUrl);
                    mediaViewerFragment.show(getChildFragmentManager(), "MEDIA_VIEWER");
                }
            });
        }
    }

    /**
     * A loader result can arrive after the view is destroyed, and every builder below calls
     * requireView, so the method stops here instead.
     */
    private void initBody() {
        if(getView() == null) return;

        // teamName must be set before the match builders run, because they write it into the own
        // side's row.
        setTeamName();

        initPool();
        initMatchLast();
        initMatchNext();
        initStanding();
        initTraining();
        initStaff();
        initPlayers();

        // Advertisements are tied to the TEAMS module id. Without that module, none are set up.
        Module module = DataController.getInstance().getModuleByType("TEAMS");
        if(module != null) {
            AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
        }

        initKnltbButton(requireView());
    }

    /**
     * When pools exist, this takes the name from the selected pool. If that returns null, or there
     * are no pools and no name was set before, the team's own name is used. When pools exist, a
     * name from a previously selected pool is always overwritten, because either the pool name or
     * the fallback is assigned.
     */
    private void setTeamName() {
        if(allUnitedTeam.pools != null && allUnitedTeam.pools.size() > 0) {
            teamName = TeamHelper.getTeamNameFromPool(allUnitedTeam.pools.get(poolSelected));
        }
        if(teamName == null) {
            teamName = allUnitedTeam.name;
        }
    }

    /**
     * Hides the pool row when there are no pools. Otherwise it fills the spinner with each pool's
     * league in list order, so a spinner position equals a pool index.
     */
    private void initPool() {
        LinearLayout llPools = requireView().findViewById(R.id.llPools);

        if(allUnitedTeam.pools == null || allUnitedTeam.pools.size() == 0) {
            llPools.setVisibility(View.GONE);
        } else {
            llPools.setVisibility(View.VISIBLE);

            Spinner spPools = requireView().findViewById(R.id.spPools);
            // A pool change refreshes only the parts that depend on the pool: the name, the next
            // and last match, and the standing. Training, staff and players are not rebuilt.
            spPools.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    poolSelected = position;
                    setTeamName();
                    initMatchNext();
                    initMatchLast();
                    initStanding();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            List<String> poolNames = new ArrayList<>();
            for(int i = 0; i < allUnitedTeam.pools.size(); i++) {
                poolNames.add(allUnitedTeam.pools.get(i).league);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_spinner_option, poolNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPools.setAdapter(adapter);
            // With a single pool the spinner is disabled and the select-league hint is hidden,
            // because there is no choice to make.
            spPools.setEnabled(poolNames.size() > 1);

            if(poolNames.size() > 1) {
                llPools.findViewById(R.id.tvSelectLeague).setVisibility(View.VISIBLE);
            } else {
                llPools.findViewById(R.id.tvSelectLeague).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the last played match of the selected pool and hides it when there are no pools or no
     * played match. The click listener reads teamName and poolSelected when clicked, so the
     * results screen gets the current pool and name.
     */
    private void initMatchLast() {
        LinearLayout llMatchLast = requireView().findViewById(R.id.llMatchLast);
        llMatchLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", allUnitedTeam.appendedGroup);
                bundle.putString("teamName", teamName);
                bundle.putInt("poolSelected", poolSelected);
                NavigationHelper.navigate(getContext(), R.id.detail_team_results_fragment, bundle);
            }
        });

        if(allUnitedTeam.pools == null || allUnitedTeam.pools.size() == 0) {
            llMatchLast.setVisibility(View.GONE);
        } else {
            AllUnitedTeam.AllUnitedTeamMatch matchLast = TeamHelper.getLastMatchPlayedInPool(allUnitedTeam.pools.get(poolSelected));
            if(matchLast != null) {
                llMatchLast.setVisibility(View.VISIBLE);

                ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(matchLast.homeTeam);
                ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setText(matchLast.homeScore);
                ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(matchLast.awayTeam);
                ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setText(matchLast.awayScore);

                // A pool change runs this method again on the same views, so the styles are reset
                // first. Without the reset, green or bold from the previous pool would remain.
                resetMatchLastStyle((TextView)llMatchLast.findViewById(R.id.tvMatchLastHome));
                resetMatchLastStyle((TextView)llMatchLast.findViewById(R.id.tvMatchLastHomeScore));
                resetMatchLastStyle((TextView)llMatchLast.findViewById(R.id.tvMatchLastAway));
                resetMatchLastStyle((TextView)llMatchLast.findViewById(R.id.tvMatchLastAwayScore));

                // When only one side is an own team, that side's name is replaced by teamName and
                // its name and score turn green, and a home own side is checked before an away
                // one.
                if(matchLast.isHomeTeam && matchLast.isAwayTeam) {
                    // both sides are own teams, keep the names as they are
                } else if(matchLast.isHomeTeam) {
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(teamName);
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHome)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                } else if(matchLast.isAwayTeam) {
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(teamName);
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAway)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                }

                String matchDate = DateHelper.getDateNoTime(getContext(), matchLast.beginDate);
                ((TextView)llMatchLast.findViewById(R.id.tvMatchLastDate)).setText(matchDate);

                // The scores are compared in both orders and the winner's name and score are made
                // bold. When neither call returns true, nothing is bold.
                if(TeamHelper.hasTeamWon(matchLast.homeScore, matchLast.awayScore)) {
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHome)).setTypeface(null, Typeface.BOLD);
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTypeface(null, Typeface.BOLD);
                } else if(TeamHelper.hasTeamWon(matchLast.awayScore, matchLast.homeScore)) {
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAway)).setTypeface(null, Typeface.BOLD);
                    ((TextView)llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTypeface(null, Typeface.BOLD);
                }
            } else {
                llMatchLast.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On the first call, the view's original colors are saved in its tag; every call then restores
     * those colors and normal weight. Example: the first render saves the default colors and then
     * makes the home side green. After a pool switch, the tag is already set, so the default
     * colors come back before the new match is styled. The tag must hold only this ColorStateList
     * because of the cast.
     */
    private void resetMatchLastStyle(TextView textView) {
        if(textView.getTag() == null) {
            textView.setTag(textView.getTextColors());
        }
        textView.setTextColor((ColorStateList) textView.getTag());
        textView.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Shows the first entry of the upcoming matches as the next match and hides the section when
     * the list is null or empty. On click it opens the schedule screen with the teamName current
     * at click time.
     */
    private void initMatchNext() {
        LinearLayout llMatchNext = requireView().findViewById(R.id.llMatchNext);
        llMatchNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", allUnitedTeam.appendedGroup);
                bundle.putString("teamName", teamName);
                NavigationHelper.navigate(getContext(), R.id.detail_team_schedule_fragment, bundle);
            }
        });

        if(allUnitedTeam.matchesUpcoming == null || allUnitedTeam.matchesUpcoming.size() == 0) {
            llMatchNext.setVisibility(View.GONE);
        } else {
            llMatchNext.setVisibility(View.VISIBLE);

            AllUnitedTeam.AllUnitedTeamMatch matchNext = allUnitedTeam.matchesUpcoming.get(0);

            // When the start time is not announced, only the date is shown, so no time part
            // appears.
            String dateTime = DateHelper.getSimpleDateFormat(getContext(), matchNext.beginDate);
            String dateTimeSingleLine = dateTime;
            if(!matchNext.isTimeAnnounced) {
                dateTimeSingleLine = DateHelper.getDateNoTime(getContext(), matchNext.beginDate);
            }
            ((TextView)llMatchNext.findViewById(R.id.tvMatchNextDate)).setText(dateTimeSingleLine);
            // The location is written only when it is present. A null leaves the view's current
            // text unchanged.
            if(matchNext.location != null) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextLocation)).setText(matchNext.location);
            }
            ((TextView)llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(matchNext.homeTeam);
            ((TextView)llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(matchNext.awayTeam);

            // Unlike the last match, a match where both sides are own teams highlights only the
            // home side here, because the home test comes first.
            if(matchNext.isHomeTeam) {
                ((TextView)llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(teamName);
                ((TextView)llMatchNext.findViewById(R.id.tvMatchNextHome)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            } else if(matchNext.isAwayTeam) {
                ((TextView)llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(teamName);
                ((TextView)llMatchNext.findViewById(R.id.tvMatchNextAway)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            }
        }
    }

    /**
     * Shows up to three rows of the selected pool's standing around the own team. On click it
     * opens the full standing for that pool.
     */
    private void initStanding() {
        LinearLayout llStanding = requireView().findViewById(R.id.llStanding);
        llStanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", allUnitedTeam.appendedGroup);
                bundle.putInt("poolSelected", poolSelected);
                NavigationHelper.navigate(getContext(), R.id.detail_team_standing_fragment, bundle);
            }
        });

        // The section is hidden when there are no pools or when the standing exists without lines.
        // When the standing itself is null, the section stays visible and lines remains the empty
        // list, so no rows are added.
        if(allUnitedTeam.pools == null ||
                allUnitedTeam.pools.isEmpty() ||
                (allUnitedTeam.pools.get(poolSelected).standing != null &&
                allUnitedTeam.pools.get(poolSelected).standing.lines == null)) {
            llStanding.setVisibility(View.GONE);
        } else {
            llStanding.setVisibility(View.VISIBLE);

            List<AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine> lines = new ArrayList<>();
            if(allUnitedTeam.pools.get(poolSelected) != null && allUnitedTeam.pools.get(poolSelected).standing != null) {
                lines = allUnitedTeam.pools.get(poolSelected).standing.lines;
            }

            // Chooses the first row of a three-row window around the first own-team row. Example
            // with five lines: own team at 2 gives rows 1 to 3, at 4 gives rows 2 to 4, and at 0
            // gives rows 0 to 2. When the own team is last in a list of two or fewer rows, no
            // break happens, the search continues and the window starts at 0.
            int indexSelected = 0;
            for(int i = 0; i < lines.size(); i++) {
                if(lines.get(i).isHomeTeam) {
                    if(i == lines.size() - 1) {
                        // last line, select 2 lines earlier
                        if(lines.size() > 2) {
                            indexSelected = i - 2;
                            break;
                        }
                    } else if(i == 0) {
                        // first line, keep 0
                        break;
                    } else {
                        // start one line earlier
                        indexSelected = i - 1;
                        break;
                    }
                }
            }

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            LinearLayout llStandings = llStanding.findViewById(R.id.llStandings);
            // Existing rows are removed because this method runs again on every pool change.
            llStandings.removeAllViews();

            // When the pool has several own teams, no row is colored green. With a single own
            // team, its row is colored.
            boolean hasMultipleHomeTeams = TeamHelper.hasMultipleHomeTeams(allUnitedTeam.pools.get(poolSelected));

            // Up to three rows are shown, starting at indexSelected. The bound check stops early
            // for short lists; for example, two lines give two rows.
            for(int i = indexSelected; i < indexSelected + 3; i++) {
                if(i < lines.size()) {
                    LinearLayout lineLayout = (LinearLayout) layoutInflater.inflate(R.layout.view_standing_line, llStanding, false);

                    TextView tvPosition = lineLayout.findViewById(R.id.tvPosition);
                    tvPosition.setText("#" + lines.get(i).position);

                    TextView tvName = lineLayout.findViewById(R.id.tvName);
                    tvName.setText(lines.get(i).teamName);

                    TextView tvPoints = lineLayout.findViewById(R.id.tvPoints);
                    // Total points take precedence over points. When both are null, the view keeps
                    // its layout text.
                    if(lines.get(i).totalPoints != null) {
                        tvPoints.setText(lines.get(i).totalPoints);
                    } else if(lines.get(i).points != null) {
                        tvPoints.setText(lines.get(i).points);
                    }

                    if(!hasMultipleHomeTeams) {
                        if (lines.get(i).isHomeTeam) {
                            tvPosition.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                            tvName.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                            tvPoints.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                        }
                    }

                    llStandings.addView(lineLayout);
                }
            }
        }
    }

    private void initTraining() {
        LinearLayout llTraining = requireView().findViewById(R.id.llTraining);

        // Empty or null training text hides the section; otherwise that text is shown.
        if(TextUtils.isEmpty(allUnitedTeam.training)) {
            llTraining.setVisibility(View.GONE);
        } else {
            ((TextView)llTraining.findViewById(R.id.tvTraining)).setText(allUnitedTeam.training);
        }
    }

    /**
     * Rebuilds the staff list with one membership row per staff member. Each row shows the name,
     * the function when one is present, avatar letters, and an avatar image only when a URL
     * exists. A row opens the membership on tap only when the member has a linked membership.
     */
    private void initStaff() {
        final LinearLayout llStaff = requireView().findViewById(R.id.llStaff);
        LinearLayout llStaffMembers = requireView().findViewById(R.id.llStaffMembers);

        // The list is cleared first, so a repeated call does not duplicate the rows.
        llStaffMembers.removeAllViews();

        if(allUnitedTeam.staffMembers == null || allUnitedTeam.staffMembers.size() == 0) {
            llStaff.setVisibility(View.GONE);
        } else {
            llStaff.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for(final AllUnitedTeam.AllUnitedTeamMember teamMembership : allUnitedTeam.staffMembers) {
                // The row is inflated without a parent, so its layout params come from addView's
                // defaults rather than from the row layout's root.
                LinearLayout llAdapterViewMembership = (LinearLayout) inflater.inflate(R.layout.adapter_view_membership, null);

                TextView tvName = llAdapterViewMembership.findViewById(R.id.tvName);
                if(tvName != null) {
                    tvName.setText(MembershipHelper.getFullName(getContext(), teamMembership.appendedMembership));
                }

                TextView tvSub = llAdapterViewMembership.findViewById(R.id.tvSub);
                if(tvSub != null) {
                    if(!TextUtils.isEmpty(teamMembership.function)) {
                        tvSub.setText(teamMembership.function);
                    } else {
                        tvSub.setVisibility(View.GONE);
                    }
                }

                ((TextView)llAdapterViewMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(teamMembership.appendedMembership));
                SimpleDraweeView imgAvatar = llAdapterViewMembership.findViewById(R.id.imgAvatar);
                // The image view is shown only for a non-null URL. Otherwise it is hidden and only
                // the avatar letters set above fill the avatar.
                String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), teamMembership.appendedMembership, true);
                if(avatarUrl != null) {
                    imgAvatar.setImageURI(avatarUrl);
                    imgAvatar.setVisibility(View.VISIBLE);
                } else {
                    imgAvatar.setVisibility(View.GONE);
                }

                if(teamMembership.appendedMembership != null) {
                    llAdapterViewMembership.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MembershipHelper.openMembership(getContext(), teamMembership.appendedMembership);
                        }
                    });
                }

                llStaffMembers.addView(llAdapterViewMembership);
            }

            if(llStaffMembers.getChildCount() == 0) {
                llStaff.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the players list the same way as the staff list, with the same row content and tap
     * behaviour. A null or empty list hides the section.
     */
    private void initPlayers() {
        LinearLayout llPlayers = requireView().findViewById(R.id.llPlayers);
        LinearLayout llPlayerMembers = requireView().findViewById(R.id.llPlayerMembers);

        // The list is cleared first, so a repeated call does not duplicate the rows.
        llPlayerMembers.removeAllViews();

        if(allUnitedTeam.players == null || allUnitedTeam.players.size() == 0) {
            llPlayers.setVisibility(View.GONE);
        } else {
            llPlayers.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for(final AllUnitedTeam.AllUnitedTeamMember teamMembership : allUnitedTeam.players) {
                LinearLayout llAdapterViewMembership = (LinearLayout) inflater.inflate(R.layout.adapter_view_membership, null);

                TextView tvName = llAdapterViewMembership.findViewById(R.id.tvName);
                if(tvName != null) {
                    tvName.setText(MembershipHelper.getFullName(getContext(), teamMembership.appendedMembership));
                }

                TextView tvSub = llAdapterViewMembership.findViewById(R.id.tvSub);
                if(tvSub != null) {
                    if(!TextUtils.isEmpty(teamMembership.function)) {
                        tvSub.setText(teamMembership.function);
                    } else {
                        tvSub.setVisibility(View.GONE);
                    }
                }

                ((TextView)llAdapterViewMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(teamMembership.appendedMembership));
                SimpleDraweeView imgAvatar = llAdapterViewMembership.findViewById(R.id.imgAvatar);
                String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), teamMembership.appendedMembership, true);
                if(avatarUrl != null) {
                    imgAvatar.setImageURI(avatarUrl);
                    imgAvatar.setVisibility(View.VISIBLE);
                } else {
                    imgAvatar.setVisibility(View.GONE);
                }

                if(teamMembership.appendedMembership != null) {
                    llAdapterViewMembership.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MembershipHelper.openMembership(getContext(), teamMembership.appendedMembership);
                        }
                    });
                }

                llPlayerMembers.addView(llAdapterViewMembership);
            }
        }
    }

    /**
     * The new favorite state is the opposite of the team's current state. The request sends that
     * state, and the logged event matches it. Example: a team that is already a favorite yields
     * false, an unfollow request and TEAM_UNFOLLOW.
     */
    private void updateFavorite() {
        boolean isFavorite = !TeamHelper.isFavoriteTeam(allUnitedTeam.appendedGroup);

        VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
        loader.setAllUnitedFavorite(allUnitedTeam.appendedGroup, isFavorite);

        if(isFavorite) {
            UtilAnalytics.logEvent(getContext(), "TEAM_FOLLOW");
        } else {
            UtilAnalytics.logEvent(getContext(), "TEAM_UNFOLLOW");
        }
    }

    /**
     * Refreshes the user's favorite teams through a separate listener. It is skipped when the user
     * has no external membership reference, which is the same condition that hides both buttons.
     */
    public void onAllunitedFavoriteResult() {
        if(DataController.getInstance().getUserMembershipExternalReference() == null) return;

        OnAllUnitedFavoriteTeamsResponseListener listener = new OnAllUnitedFavoriteTeamsResponseListener(getContext());
        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getAllUnitedFavoriteTeams();
    }

    /**
     * Reads the favorite state after the refresh, shows the one button that applies and shows a
     * toast for the outcome. This also brings back the button that was hidden on click.
     */
    public void onAllunitedUserDataResult() {
        if(TeamHelper.isFavoriteTeam(allUnitedTeam.appendedGroup)) {
            requireView().findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
            requireView().findViewById(R.id.btnFavoritesRemove).setVisibility(View.VISIBLE);

            Toast.makeText(getContext(), R.string.common_added, Toast.LENGTH_SHORT).show();
        } else {
            requireView().findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
            requireView().findViewById(R.id.btnFavoritesAdd).setVisibility(View.VISIBLE);

            Toast.makeText(getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores the response content and only triggers onAllunitedUserDataResult, which reads the
     * favorite state through TeamHelper.
     */
    private final class OnAllUnitedFavoriteTeamsResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<FavoriteTeam[]> {
        private OnAllUnitedFavoriteTeamsResponseListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(FavoriteTeam... favoriteTeam) {
            // The response can arrive after the view is gone, and the callee uses requireView, so
            // the method stops here in that case.
            if(getView() == null) return;

            onAllunitedUserDataResult();
        }
    }

    /**
     * Hides the progress bar and shows a failure toast. The body stays hidden, and allUnitedTeam
     * is still null after the cache miss, so the next onResume tries to load again.
     */
    public void requestFailed() {
        progressBarLoading.setVisibility(View.GONE);
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }

    /**
     * Hidden by default. It is shown only when the TENNIS_KNLTB module exists and can be opened
     * and the team has a techTeamId. The click opens the KNLTB team screen with that id.
     */
    private void initKnltbButton(View view) {
        view.findViewById(R.id.btnKnltbTeam).setVisibility(View.GONE);

        Module module = DataController.getInstance().getModuleByType("TENNIS_KNLTB");
        if(module != null && ModuleHelper.canOpenModule(module.get_id())) {
            if(allUnitedTeam != null && allUnitedTeam.techTeamId != null) {
                view.findViewById(R.id.btnKnltbTeam).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnKnltbTeam).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("teamId", allUnitedTeam.techTeamId);
                        NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
                    }
                });
            }
        }
    }
}
