package nl.alvinor.socie.module.sharemoment.comments;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

/**
 * Row in a comment thread telling how many older replies are hidden; a tap shows them.
 */
public class ShowOlderCommentsView extends FrameLayout {

    private final TextView textView;

    public ShowOlderCommentsView(Context context) {
        super(context);

        inflate(context, R.layout.show_older_comments_view, this);

        textView = findViewById(R.id.text_view);
    }

    public void setCommentCount(int commentCount) {
        // Exactly one uses the singular text. Any other count, including 0, uses the plural text
        // with the number filled in.
        if (commentCount == 1) {
            textView.setText(R.string.comments_show_older_single);
        } else {
            textView.setText(getContext().getString(R.string.comments_show_older_many, String.valueOf(commentCount)));
        }
    }
}
