/*
 * Shows one team as a pager page: its group widget on top, then the most recently played match and
 * the next upcoming match. The team travels serialized in the fragment arguments under "team":
 * newInstance stores it and onViewCreated reads it back, binds the views, then runs initLastResult
 * and initNextMatch. Each of those picks one match, writes a "date, location" line through
 * setDateAndLocationTextForMatch and hands the match to an AllUnitedTeamMatchView. A tap on the
 * page or on the group widget opens the group detail screen when the team has an appended group.
 */
package nl.alvinor.socie.module.overview.widgets.teams;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.module.members.WidgetGroup;

import org.joda.time.DateTime;

/**
 * This class is responsible for displaying an AllUnitedTeam object.
 */

public class AllUnitedTeamFragment extends Fragment implements View.OnClickListener  {
    /**
     * The AllUnitedTeam object.
     */
    private AllUnitedTeam team;

    /**
     * Fixed references.
     */
    private TextView lastDateTextView;
    private AllUnitedTeamMatchView lastTeamMatchView;
    private TextView nextDateTextView;
    private AllUnitedTeamMatchView nextTeamMatchView;


    /**
     * Passing the layout id to Fragment inflates the view without overriding onCreateView; the
     * public no-argument constructor also lets the system recreate the fragment.
     */
    public AllUnitedTeamFragment() {
        super(R.layout.allunited_team_fragment);
    }

    /**
     * Use this factory rather than the constructor, because only the arguments Bundle survives
     * recreation, and onViewCreated reads the team from it with requireArguments.
     */
    public static AllUnitedTeamFragment newInstance(AllUnitedTeam team) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("team", team);

        AllUnitedTeamFragment fragment = new AllUnitedTeamFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get team argument.
        team = (AllUnitedTeam) requireArguments().getSerializable("team");

        // The page root and the group widget share one onClick, so a tap anywhere on the page
        // leads to the same group.
        view.setOnClickListener(this);

        WidgetGroup groupWidget = view.findViewById(R.id.group_widget);
        groupWidget.setGroup(team.appendedGroup);
        groupWidget.setOnClickListener(this);

        lastDateTextView = view.findViewById(R.id.last_date_text_view);
        lastTeamMatchView = view.findViewById(R.id.last_team_match_view);
        nextDateTextView = view.findViewById(R.id.next_date_text_view);
        nextTeamMatchView = view.findViewById(R.id.next_team_match_view);

        // The four views must be looked up first, since both init methods write into them.
        initLastResult();
        initNextMatch();
    }

    @Override
    public void onClick(View view) {
        // Without an appended group there is no destination, so the tap is ignored.
        if (team.appendedGroup != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("group", team.appendedGroup);

            NavigationHelper.navigate(getContext(), R.id.detail_team_fragment, bundle);
        }
    }

    private void initLastResult() {
        // Get last match that was played and set the date and location text.
        AllUnitedTeam.AllUnitedTeamMatch lastMatchPlayed = TeamHelper.getLastMatchPlayed(team);
        // When the match is null, the date text keeps whatever it already shows and the match view
        // blanks its texts.
        setDateAndLocationTextForMatch(lastMatchPlayed, lastDateTextView);

        lastTeamMatchView.setMatch(lastMatchPlayed);
    }

    private void initNextMatch() {
        // Get the next match and set the date and location text.
        AllUnitedTeam.AllUnitedTeamMatch nextMatch = null;
        // The first entry of matchesUpcoming is taken as the next match; a null or empty list
        // leaves nextMatch null.
        if (team.matchesUpcoming != null && !team.matchesUpcoming.isEmpty()) {
            nextMatch = team.matchesUpcoming.get(0);
        }

        setDateAndLocationTextForMatch(nextMatch, nextDateTextView);

        nextTeamMatchView.setMatch(nextMatch);
    }

    private void setDateAndLocationTextForMatch(AllUnitedTeam.AllUnitedTeamMatch match, TextView textView) {
        // On a null match nothing is written, so the TextView keeps its layout or earlier text.
        if (match != null) {
            // Get date time object from match.
            String dateStr = null;
            if (match.beginDate != null) {
                DateTime beginDate = new DateTime(match.beginDate);

                dateStr = DateHelper.formatDate(getContext(), beginDate, true);
            }

            // Set the date and location text.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(dateStr)) {
                sb.append(dateStr);
            }

            // The comma is added only when a date came first. Example: date text D and location L
            // give "D, L"; with no date just "L"; with neither, an empty text.
            if (!TextUtils.isEmpty(match.location)) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(", ");
                }

                sb.append(match.location);
            }

            textView.setText(sb);
        }
    }
}
