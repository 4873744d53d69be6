/*
 * A white chevron text row with the closed-goals text and no icon, which navigates to the ended
 * donations destination when tapped.
 */
package nl.alvinor.socie.module.donations.widgets;

import android.content.Context;
import android.graphics.Typeface;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.widget.text.IconChevronTextView;

public class ClosedDonationsRowWidget extends IconChevronTextView {
    public ClosedDonationsRowWidget(Context context) {
        super(context);

        init();
    }

    private void init() {
        setText(getContext().getResources().getString(R.string.donations_show_closed_goals));
        setBackgroundColor(getResources().getColor(R.color.white));
        setIconTextViewVisibility(GONE);
        setTextTypeFace(Typeface.DEFAULT);
        // The context is read at click time, so navigation goes through the context the row was
        // created with.
        setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.donations_ended_list));
    }
}
