/*
 * Draws one calendar day from three inputs: setDay gives the date, setSelected the selection
 * state, and setColors the dots. setDay and setSelected both end in updateView, which recomputes
 * the number's background and text colour from the current day and selection, so the two can be
 * called in either order.
 */
package nl.alvinor.socie.module.events;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.joda.time.DateTime;

import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

/**
 * Day cell of the month picker: the day number, circled when selected and red for today, with a
 * dot below for each colour given.
 */
public class WidgetMonthPickerDay extends FrameLayout {

    // dp
    private static final float DOT_SIZE_DP = 4f;

    private final TextView dayTextView;
    private final LinearLayout dotsViewGroup;

    /**
     * Null until setDay is called, and while null the cell never counts as today.
     */
    private DateTime day;

    public WidgetMonthPickerDay(Context context) {
        this(context, null);
    }

    public WidgetMonthPickerDay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_month_picker_day, this);

        dayTextView = findViewById(R.id.day_text_view);
        dotsViewGroup = findViewById(R.id.dots_view_group);
    }

    public void setDay(DateTime day) {
        this.day = day;
        dayTextView.setText(String.valueOf(day.getDayOfMonth()));
        updateView();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateView();
    }

    /**
     * Replaces the dots; an empty set shows none.
     */
    public void setColors(Set<Integer> colors) {
        dotsViewGroup.removeAllViews();

        // Converts dp to pixels; at density 2 a dot is 8 px wide with 4 px margins on each side,
        // which puts neighbouring dots 8 px apart.
        int dotSize = Math.round(getResources().getDisplayMetrics().density * DOT_SIZE_DP);
        // Dots appear in the set's iteration order, and because it is a set, each colour shows at
        // most once.
        for (Integer color : colors) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(color);

            View dotView = new View(getContext());
            dotView.setBackground(dot);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMarginStart(dotSize / 2);
            params.setMarginEnd(dotSize / 2);
            dotsViewGroup.addView(dotView, params);
        }
    }

    private void updateView() {
        // Only calendar dates are compared, so the time of day in day is ignored. The result is
        // recomputed only when setDay or setSelected runs.
        boolean isToday = day != null && day.toLocalDate().equals(DateTime.now().toLocalDate());

        // Selection takes precedence: a selected today shows white text on the primary-colour
        // circle, not red.
        if (isSelected()) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ColorHelper.getPrimaryColor(getContext()));
            dayTextView.setBackground(circle);
            dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            dayTextView.setBackground(null);
            dayTextView.setTextColor(ContextCompat.getColor(getContext(), isToday ? R.color.txtRed : R.color.txtPrimary));
        }
    }
}
