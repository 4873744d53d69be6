/*
 * Section heading text view for the team members list, styled entirely in code. It has a white
 * background, standard side padding with more space above than below, and large medium-weight
 * sans-serif text.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.members;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import nl.alvinor.socie.R;

public class CompetitionsTeamCategoryView extends AppCompatTextView {
    public CompetitionsTeamCategoryView(Context context) {
        this(context, null);
    }

    public CompetitionsTeamCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.spacing_quarter);

        setBackgroundColor(getResources().getColor(R.color.white));
        setPadding(padding, paddingTop, padding, paddingBottom);

        // getDimension already returns pixels, so the pixel unit stops the size from being scaled
        // a second time, as sp would.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
