/*
 * A header view that shows one activity's colored type dot, type label, name and start-to-end
 * time. setActivity stores the activity and redraws every part at once, so the view shows nothing
 * until it is called. The type and name views are hidden when their value is empty.
 */
package nl.alvinor.socie.module.allunited.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;

import org.joda.time.format.DateTimeFormat;

public class ActivityHeaderView extends FrameLayout {

    private final View typeIconView;
    private final TextView typeTextView;
    private final TextView nameTextView;
    private final TextView beginEndDateTextView;

    private AllUnitedActivity activity;

    public ActivityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.activity_header_view, this);

        typeIconView = findViewById(R.id.type_icon_view);
        typeTextView = findViewById(R.id.type_text_view);
        nameTextView = findViewById(R.id.name_text_view);
        beginEndDateTextView = findViewById(R.id.begin_end_date_text_view);
    }

    public void setActivity(AllUnitedActivity activity) {
        this.activity = activity;

        updateView();
    }

    private void updateView() {
        updateTypeIcon();
        updateType();
        updateName();
        updateBeginEndTime();
    }

    private void updateTypeIcon() {
        // mutate gives this view its own copy of the drawable, so recoloring does not change other
        // views that share the same background resource; the color is only applied to a
        // GradientDrawable.
        Drawable background = typeIconView.getBackground().mutate();
        if (background instanceof GradientDrawable) {
            // typeColor must be a string Color.parseColor accepts, such as #3366FF, or it throws.
            int color = Color.parseColor(activity.typeColor);
            ((GradientDrawable) background).setColor(color);
        }
    }

    private void updateType() {
        if (TextUtils.isEmpty(activity.typeText)) {
            typeTextView.setVisibility(GONE);
        } else {
            typeTextView.setText(activity.typeText);
            typeTextView.setVisibility(VISIBLE);
        }
    }

    private void updateName() {
        if (TextUtils.isEmpty(activity.name)) {
            nameTextView.setVisibility(GONE);
        } else {
            nameTextView.setText(activity.name);
            nameTextView.setVisibility(VISIBLE);
        }
    }

    private void updateBeginEndTime() {
        // Times use the locale's short time format. With both dates set, both go into
        // common_separate_dash, e.g. 18:00 and 19:30. Without an end date only the start is shown,
        // and without a begin date the text is left as it is.
        if (activity.getBeginDate() != null) {
            String beginTimeText = activity.getBeginDate().toString(DateTimeFormat.shortTime());
            String text = beginTimeText;

            if (activity.getEndDate() != null) {
                String endTimeText = activity.getEndDate().toString(DateTimeFormat.shortTime());
                text = getContext().getString(R.string.common_separate_dash, beginTimeText, endTimeText);
            }

            beginEndDateTextView.setText(text);
        }
    }
}
