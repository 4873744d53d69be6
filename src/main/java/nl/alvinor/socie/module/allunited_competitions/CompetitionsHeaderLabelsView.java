/*
 * A two-label header row whose left and right texts come from a HeaderLabels value.
 */
package nl.alvinor.socie.module.allunited_competitions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

public class CompetitionsHeaderLabelsView extends FrameLayout {

    private final TextView tvLeft;
    private final TextView tvRight;

    public CompetitionsHeaderLabelsView(@NonNull Context context) {
        this(context, null);
    }

    public CompetitionsHeaderLabelsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.competitions_header_labels_view, this);

        tvLeft = findViewById(R.id.tvLeft);
        tvRight = findViewById(R.id.tvRight);
    }

    /**
     * A null label clears its text view, so binding new data never leaves an earlier label
     * showing.
     */
    public void setHeaderData(HeaderLabels data) {
        if (data.labelLeft != null) tvLeft.setText(data.labelLeft);
        else tvLeft.setText("");

        if (data.labelRight != null) tvRight.setText(data.labelRight);
        else tvRight.setText("");
    }

    /**
     * A pair of labels, either of which may be null; the fields are package-private and are read
     * by setHeaderData.
     */
    public static class HeaderLabels {

        String labelLeft;
        String labelRight;

        public HeaderLabels(String labelLeft, String labelRight) {
            this.labelLeft = labelLeft;
            this.labelRight = labelRight;
        }
    }
}
