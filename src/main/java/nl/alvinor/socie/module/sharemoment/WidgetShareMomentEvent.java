/*
 * Renders the event attached to a moment as a card with image, name, date range and a day/month
 * badge, or a "no longer available" panel when the moment has a content reference but no event.
 * The constructor inflates the layout and looks up the views once. updateEvent resets visibility
 * and click state on each call, so one view can be rebound to different moments. Tapping the card
 * navigates to the event screen with the event id, the posting group's id and an optional toolbar
 * color.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.moments.Moment;

import org.joda.time.DateTime;

public class WidgetShareMomentEvent extends FrameLayout {

    private final SimpleDraweeView image_view;
    private final TextView tvName, tvBeginDate, tvDay, tvMonth;
    private final LinearLayout llEventWidget, llNoLongerAvailable;

    public WidgetShareMomentEvent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_share_moment_event, this);

        llEventWidget = findViewById(R.id.llEventWidget);
        llNoLongerAvailable = findViewById(R.id.llNoLongerAvailable);
        image_view = findViewById(R.id.image_view);
        tvName = findViewById(R.id.tvName);
        tvBeginDate = findViewById(R.id.tvBeginDate);
        tvDay = findViewById(R.id.tvDay);
        tvMonth = findViewById(R.id.tvMonth);
    }

    /**
     * Hides both panels and clears the click listener first, so a rebound view never keeps the
     * previous moment's state. A moment with neither an event nor a content reference leaves the
     * widget showing nothing and not clickable.
     */
    public void updateEvent(Moment moment, AppendedGroup group) {

        llEventWidget.setVisibility(GONE);
        llNoLongerAvailable.setVisibility(GONE);
        this.setOnClickListener(null);
        this.setClickable(false);

        if (moment.appendedEvent != null) {
            llEventWidget.setVisibility(VISIBLE);

            String image = null;
            // An image is used only when the images array is non-empty and its first entry is
            // non-null; otherwise the image view is hidden rather than left with an old picture.
            if (moment.appendedEvent.images != null && moment.appendedEvent.images.length > 0 &&
                    moment.appendedEvent.images[0] != null) {
                image = ImageHelper.getLargeImageById(getContext(),
                        moment.appendedEvent.images[0].get_id());
            }

            if (image != null) {
                image_view.setVisibility(VISIBLE);
                image_view.setImageURI(image);
            } else {
                image_view.setVisibility(GONE);
            }

            tvName.setText(moment.appendedEvent.name);
            tvBeginDate.setText(DateHelper.getSimpleDateFormat(getContext(),
                    moment.appendedEvent.beginDate, moment.appendedEvent.endDate));
            // Pattern d gives the day of the month without a leading zero, for example 5 rather
            // than 05.
            tvDay.setText(new DateTime(moment.appendedEvent.beginDate).toLocalDate().toString("d"));
            // Pattern MMM gives the short month name for the default locale, and any periods in it
            // are removed before display.
            tvMonth.setText(new DateTime(moment.appendedEvent.beginDate).toLocalDate().toString("MMM").replace(".", ""));

            // The group must be non-null whenever an event is shown, because its id is read on
            // click.
            this.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putSerializable("event_id", moment.appendedEvent._id);
                bundle.putSerializable("postedInGroupId", group._id);
                // The toolbar color is added only for a non-empty group.color, which
                // Color.parseColor must accept, for example #RRGGBB.
                if (group.color != null && !group.color.isEmpty()) {
                    bundle.putSerializable("toolbar_color", Color.parseColor(group.color));
                }
                NavigationHelper.navigate(getContext(), R.id.event_fragment, bundle);
            });

        } else if (moment.contentReference != null) {
            // A content reference without an appended event gets the no-longer-available panel,
            // which stays non-clickable.
            llNoLongerAvailable.setVisibility(VISIBLE);
        }
    }
}
