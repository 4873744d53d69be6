package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DrawableHelper;
import nl.alvinor.socie.module.donations.interfaces.Updatable;

public class PrimaryGroupsButtonView extends FrameLayout implements Updatable<Object> {

    private final TextView iconTextView, textView;

    public PrimaryGroupsButtonView(Context context) {
        this(context, null);
    }

    public PrimaryGroupsButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.primary_groups_button_view, this);

        iconTextView = findViewById(R.id.icon_text_view);
        textView = findViewById(R.id.text_view);
    }

    public void setButton(PrimaryGroupsButton button) {
        iconTextView.setText(button.icon);

        // Posted so it runs after layout; before that getWidth() returns 0.
        iconTextView.post(() -> {
            // Radius is one sixth of the width, e.g. 48 px wide gives 8 px corners.
            float radius = iconTextView.getWidth() * 0.16666667f;

            iconTextView.setBackground(DrawableHelper.setCornerRadius(iconTextView.getBackground(), radius));
        });

        textView.setText(button.text);

        // Replaced on every bind, so a recycled view never keeps a previous button's action.
        setOnClickListener(button.onClickListener);
    }

    @Override
    public void updateContent(Object content) {
        setButton((PrimaryGroupsButton) content);
    }
}
