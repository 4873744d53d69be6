/*
 * Small card tile that shows either a centered title or a date with an optional time. The title
 * and the date share one text view, and setTitleText, setDate and setTime each toggle visibility,
 * so the last call decides what the tile shows; for example, setTime after setTitleText brings the
 * time back. The color setters take color resource ids and resolve them through getColor.
 */
package nl.alvinor.socie.widget.card;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.DimensionHelper;

import org.joda.time.DateTime;

public class DateTileWidget extends FrameLayout {
    private CardView card;
    private TextView dateText;
    private TextView timeText;

    /**
     * With only a Context constructor, the standard layout inflater cannot create this tile from
     * XML.
     */
    public DateTileWidget(Context context) {
        super(context);

        inflate(context, R.layout.event_tile_widget, this);

        card = findViewById(R.id.event_tile_card);
        dateText = findViewById(R.id.date_text_view);
        timeText = findViewById(R.id.time_text_view);
    }

    protected void setCardBackground(int color) {
        this.card.setCardBackgroundColor(getColor(color));
    }

    protected void setCardBackground(int color, int alpha) {
        this.card.setCardBackgroundColor(ColorHelper.applyAlpha(getColor(color), alpha));
    }

    protected void setCardElevation(float elevation) {
        this.card.setCardElevation(elevation);
    }

    protected void setTitleText(int titleId) {
        setTitleText(getResources().getString(titleId));
    }

    protected void setTitleText(String title) {
        // Title mode hides the time; a null title leaves the date view as it was.
        timeText.setVisibility(GONE);

        if (title != null) {
            dateText.setVisibility(VISIBLE);
            dateText.setGravity(Gravity.CENTER);
            dateText.setText(title);
            // Clears the right padding that setDate adds.
            dateText.setPadding(0, 0, 0, 0);
        }
    }

    protected void setTitleTextColor(int color) {
        this.dateText.setTextColor(getColor(color));
    }

    protected void setDateTextColor(int color) {
        setTitleTextColor(color);
    }

    protected void setDate(DateTime date) {
        // A null date leaves the date view hidden.
        dateText.setVisibility(GONE);

        if (date != null) {
            dateText.setVisibility(VISIBLE);
            dateText.setGravity(Gravity.START);
            dateText.setText(DateHelper.getShortDayAndDate(date));
            // The right padding is 11 dp, converted by DimensionHelper and rounded to whole
            // pixels.
            dateText.setPadding(0, 0, Math.round(DimensionHelper.dpToPixel(11, getContext())), 0);
        }
    }

    protected void setTimeTextColor(int color) {
        this.timeText.setTextColor(getColor(color));
    }

    protected void setTime(Date time) {
        // A null time leaves the time view hidden.
        timeText.setVisibility(GONE);

        if (time != null) {
            timeText.setVisibility(VISIBLE);
            timeText.setText(DateHelper.getTimeOfDate(time));
        }
    }

    /**
     * Expects a color resource id, which it resolves through the context's resources.
     */
    protected int getColor(int color) {
        return this.getContext().getResources().getColor(color);
    }
}
