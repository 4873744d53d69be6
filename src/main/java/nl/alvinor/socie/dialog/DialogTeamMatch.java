/*
 * Shows the details of one team match in an alert dialog: date, time or final score, teams,
 * location, event code, locker rooms and up to three info lines. The match is not passed in the
 * arguments. It is read from the temporary match held by DataController, so a caller must store it
 * there before showing the fragment. The arguments supply only two display flags and an optional
 * group. Each optional field is hidden when its value is null, and two buttons are added only when
 * their conditions hold: saving a future match to the calendar and opening the team's detail
 * screen.
 */
package nl.alvinor.socie.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.util.UtilAnalytics;

public class DialogTeamMatch extends DialogFragment {


    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_match, null);

        Bundle args = getArguments();
        // When a key is absent, the activity code stays hidden and the match is treated as
        // upcoming, so the time is shown instead of the score.
        boolean showActivityType = args.getBoolean("showActivityType", false);
        boolean isUpcoming = args.getBoolean("isUpcoming", true);

        AllUnitedTeam.AllUnitedTeamMatch match = DataController.getInstance().getTmpMatch();
        if (match == null) {
            // With no temporary match stored there is nothing to show: the fragment removes itself
            // without showing a dialog.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            // A Dialog must still be returned, so the base DialogFragment dialog is used even
            // though it will not be shown.
            return super.onCreateDialog(savedInstanceState);
        }

        TextView tvDate = dialog.findViewById(R.id.tvDate);
        TextView tvActivity = dialog.findViewById(R.id.tvActivity);
        TextView tvCanceled = dialog.findViewById(R.id.tvCanceled);
        TextView tvLocation = dialog.findViewById(R.id.tvLocation);
        TextView tvTime = dialog.findViewById(R.id.tvTime);
        LinearLayout llScore = dialog.findViewById(R.id.llScore);
        TextView tvScore1 = dialog.findViewById(R.id.tvScore1);
        TextView tvScore2 = dialog.findViewById(R.id.tvScore2);
        TextView tvTeam1 = dialog.findViewById(R.id.tvTeam1);
        TextView tvTeam2 = dialog.findViewById(R.id.tvTeam2);
        TextView tvEventCode = dialog.findViewById(R.id.tvEventCode);
        TextView tvLockerRoom = dialog.findViewById(R.id.tvLockerRoom);
        TextView tvLockerRoomHome = dialog.findViewById(R.id.tvLockerRoomHome);
        TextView tvLockerRoomAway = dialog.findViewById(R.id.tvLockerRoomAway);
        TextView tvInfoText1 = dialog.findViewById(R.id.tvInfoText1);
        TextView tvInfoText2 = dialog.findViewById(R.id.tvInfoText2);
        TextView tvInfoText3 = dialog.findViewById(R.id.tvInfoText3);
        TextView btnTeam = dialog.findViewById(R.id.btnTeam);
        TextView btnSave = dialog.findViewById(R.id.btnSave);

        // Set date
        tvDate.setText(DateHelper.getDateNoTime(getActivity(), match.beginDate));

        // Set activity code
        if (showActivityType && match.activityCode != null) {
            tvActivity.setText(match.activityCode);
            tvActivity.setVisibility(View.VISIBLE);
        } else {
            tvActivity.setVisibility(View.GONE);
        }

        // Set canceled
        if (match.isCanceled) {
            tvCanceled.setVisibility(View.VISIBLE);
        } else {
            tvCanceled.setVisibility(View.GONE);
        }

        // Set location
        if (match.location != null) {
            tvLocation.setText(match.location);
            tvLocation.setVisibility(View.VISIBLE);
        } else {
            tvLocation.setVisibility(View.GONE);
        }

        // Set teams
        tvTeam1.setText(match.homeTeam);
        tvTeam2.setText(match.awayTeam);
        // Both teams start in the primary text color; the home/away check further down may recolor
        // one side green.
        tvTeam1.setTextColor(getResources().getColor(R.color.txtPrimary));
        tvTeam2.setTextColor(getResources().getColor(R.color.txtPrimary));

        // Upcoming matches show the start time and hide the score row; past matches do the
        // opposite.
        if (isUpcoming) {
            tvTime.setVisibility(View.VISIBLE);
            llScore.setVisibility(View.GONE);

            // Set time
            if (match.isTimeAnnounced) {
                // The time is taken from beginDate only when it has been announced; otherwise a
                // to-be-announced string is shown.
                tvTime.setText(DateHelper.getTimeOfDate(match.beginDate));
            } else {
                tvTime.setText(R.string.teams_tba);
            }
        } else {
            tvTime.setVisibility(View.GONE);
            llScore.setVisibility(View.VISIBLE);

            tvScore1.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvScore2.setTextColor(getResources().getColor(R.color.txtPrimary));

            // Scores are shown as the raw strings from the match; hasTeamWon parses them only to
            // decide which side is bold.
            tvTeam1.setText(match.homeTeam);
            tvScore1.setText(match.homeScore);

            // The two checks mirror each other, so for 3-1 only the home side is bold, for 2-2
            // neither side is, and an unparsable score leaves both sides normal.
            if (hasTeamWon(match.homeScore, match.awayScore)) {
                tvTeam1.setTypeface(null, Typeface.BOLD);
                tvScore1.setTypeface(null, Typeface.BOLD);
            } else {
                tvTeam1.setTypeface(null, Typeface.NORMAL);
                tvScore1.setTypeface(null, Typeface.NORMAL);
            }

            tvTeam2.setText(match.awayTeam);
            tvScore2.setText(match.awayScore);

            if (hasTeamWon(match.awayScore, match.homeScore)) {
                tvTeam2.setTypeface(null, Typeface.BOLD);
                tvScore2.setTypeface(null, Typeface.BOLD);
            } else {
                tvTeam2.setTypeface(null, Typeface.NORMAL);
                tvScore2.setTypeface(null, Typeface.NORMAL);
            }
        }

        // Check of het home vs away team is
        if (match.isHomeTeam && match.isAwayTeam) {
            // Do nothing, staat al standaard ingesteld
        } else if (match.isHomeTeam) {
            // When only isHomeTeam is set, the home name and score turn green. When both flags are
            // set, neither side is recolored and both keep the primary color.
            tvTeam1.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            tvScore1.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
        } else if (match.isAwayTeam) {
            tvTeam2.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            tvScore2.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
        }

        // Set event code
        if (match.eventCode != null) {
            tvEventCode.setText(match.eventCode);
            tvEventCode.setVisibility(View.VISIBLE);
        } else {
            tvEventCode.setVisibility(View.GONE);
        }

        // Set locker room
        if (match.lockerRoomHome != null || match.lockerRoomAway != null) {
            // The locker room heading appears when at least one of the two rooms is known; each
            // room line below is then shown or hidden on its own.
            tvLockerRoom.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoom.setVisibility(View.GONE);
        }

        if (match.lockerRoomHome != null) {
            // The room value is inserted into a formatted home label resource, and the away line
            // below works the same way.
            tvLockerRoomHome.setText(getString(R.string.teams_home, match.lockerRoomHome));
            tvLockerRoomHome.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoomHome.setVisibility(View.GONE);
        }

        if (match.lockerRoomAway != null) {
            tvLockerRoomAway.setText(getString(R.string.teams_away, match.lockerRoomAway));
            tvLockerRoomAway.setVisibility(View.VISIBLE);
        } else {
            tvLockerRoomAway.setVisibility(View.GONE);
        }

        // Set info text
        if (match.infoText1 != null) {
            tvInfoText1.setText(match.infoText1);
            tvInfoText1.setVisibility(View.VISIBLE);
        } else {
            tvInfoText1.setVisibility(View.GONE);
        }

        // Set info text
        if (match.infoText2 != null) {
            tvInfoText2.setText(match.infoText2);
            tvInfoText2.setVisibility(View.VISIBLE);
        } else {
            tvInfoText2.setVisibility(View.GONE);
        }

        // Set info text
        if (match.infoText3 != null) {
            tvInfoText3.setText(match.infoText3);
            tvInfoText3.setVisibility(View.VISIBLE);
        } else {
            tvInfoText3.setVisibility(View.GONE);
        }

        // Save to calendar
        if (match.beginDate != null && match.beginDate.after(new Date()) && !DateHelper.onSameDay(new Date(), match.beginDate)) {
            // The button appears only when the start date is after now and also falls on a later
            // calendar day than today: a match tomorrow gets it, one later today does not.
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a calendar event editor prefilled with a "home - away" title and the
                    // start time in epoch milliseconds.
                    Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                    calendarIntent.setType("vnd.android.cursor.item/event");
                    calendarIntent.putExtra(CalendarContract.Events.TITLE, match.homeTeam + " - " + match.awayTeam);
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, match.beginDate.getTime());

                    try {
                        // If no activity can handle the intent or starting it fails, the exception
                        // is recorded to Crashlytics and the analytics event is skipped, because
                        // logging comes after the start call.
                        startActivity(calendarIntent);
                        UtilAnalytics.logEvent(getActivity(), "CALENDAR_ITEM_SAVED");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
        } else {
            btnSave.setVisibility(View.GONE);
        }

        // Detail team
        AppendedGroup team = (AppendedGroup) requireArguments().getSerializable("group");
        // The team button needs both a group in the arguments and the "user" role from the auth
        // handler; otherwise it is hidden.
        if (team != null && SocieAuthHandler.getInstance().hasRole("user")) {
            btnTeam.setVisibility(View.VISIBLE);
            btnTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The same group object is forwarded to the team detail destination, and the
                    // dialog is dismissed after navigating.
                    bundle.putSerializable("group", team);

                    NavigationHelper.navigate(DialogTeamMatch.this.getContext(), R.id.detail_team_fragment, bundle);
                    dismiss();
                }
            });
        } else {
            btnTeam.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(dialog);

        return builder.create();
    }

    /**
     * Returns true only when both strings parse as integers and score1 is strictly greater. For
     * "3" and "1" it returns true, and for "2" and "2" it returns false. For a non-numeric or null
     * score the parse throws, the exception is recorded and false is returned.
     */
    private boolean hasTeamWon(String score1, String score2) {
        boolean hasWon = false;

        try {
            int pScore1 = Integer.parseInt(score1);
            int pScore2 = Integer.parseInt(score2);

            if (pScore1 > pScore2) {
                hasWon = true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return hasWon;
    }

}
