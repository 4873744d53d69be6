/*
 * Binds one ladder league match per row: the date, then the challenger and the challenged. Each
 * name is built by MembershipHelper from the match's appended membership and is followed by that
 * player's own reported result. setResult hides a result view whose text is null or empty, so a
 * side that has not reported shows no result. It sets visibility again on each bind, which matters
 * for recycled rows.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding.LadderLeagueMatch;

/**
 * List adapter for the matches of a ladder league: date, challenger and challenged, each with the
 * result they reported.
 */
public class AdapterTennisLadderLeagueMatches extends ArrayAdapter<LadderLeagueMatch> {
    private final Context context;
    private final List<LadderLeagueMatch> matches;

    /**
     * The matches all belong to the ladder of the given course code.
     */
    public AdapterTennisLadderLeagueMatches(Context context, String courseCode, List<LadderLeagueMatch> matches) {
        super(context, R.layout.adapter_view_ladder_league_match, matches);
        this.context = context;
        this.matches = matches;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LadderLeagueMatch match = matches.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_ladder_league_match, parent, false);
        }

        TextView dateTextView = convertView.findViewById(R.id.date_text_view);
        // Without a begin date the date view is cleared, so a recycled row shows no stale date.
        dateTextView.setText(match.beginDate != null ? DateHelper.getDateNoTime(context, match.beginDate) : null);

        TextView challengerTextView = convertView.findViewById(R.id.challenger_text_view);
        challengerTextView.setText(MembershipHelper.getFullName(context, match.challengerAppendedMembership));

        TextView challengerResultTextView = convertView.findViewById(R.id.challenger_result_text_view);
        // Each side's result is set independently, so one side can show a result while the other
        // is hidden.
        setResult(challengerResultTextView, match.challengerResult);

        TextView challengedTextView = convertView.findViewById(R.id.challenged_text_view);
        challengedTextView.setText(MembershipHelper.getFullName(context, match.challengedAppendedMembership));

        TextView challengedResultTextView = convertView.findViewById(R.id.challenged_result_text_view);
        setResult(challengedResultTextView, match.challengedResult);

        return convertView;
    }

    private static void setResult(TextView textView, String result) {
        textView.setText(result);
        // TextUtils.isEmpty treats null and "" alike, so both hide the view; any other text,
        // including spaces, shows it.
        textView.setVisibility(TextUtils.isEmpty(result) ? View.GONE : View.VISIBLE);
    }
}
