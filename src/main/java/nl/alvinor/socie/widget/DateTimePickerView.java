/*
 * Composite frame holding a title plus separate date and time rows. The class itself only sets the
 * title text, so callers work directly with the public layout and text view fields to react to the
 * rows and show chosen values.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

public class DateTimePickerView extends FrameLayout {

    public LinearLayout dateLayout;
    public LinearLayout timeLayout;

    public TextView titleTextView;
    public TextView dateTextView;
    public TextView timeTextView;

    public DateTimePickerView(@NonNull Context context) {
        // Delegates to the two-argument constructor so both paths inflate the same layout and fill
        // every field.
        this(context, null);
    }

    public DateTimePickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_date_time_picker, this);

        titleTextView = findViewById(R.id.title_text_view);

        dateLayout = findViewById(R.id.date_layout);
        dateTextView = findViewById(R.id.date_text_view);

        timeLayout = findViewById(R.id.time_layout);
        timeTextView = findViewById(R.id.time_text_view);
    }

    /**
     * Takes a string resource id; the CharSequence overload below takes ready text.
     */
    public void setTitle(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitle(CharSequence title){
        titleTextView.setText(title);
    }
}
