/*
 * Shows a warning line with a chevron button from a notifications-access layout. Both children are
 * made visible in the constructor. setChevronButtonVisible is the only method here that can hide a
 * view, and it acts only on the chevron.
 */
package nl.alvinor.socie.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;

public class InfoWarningTextWidget extends FrameLayout {

    private TextView textView;
    private TextView chevronButton;

    public InfoWarningTextWidget(@NonNull Context context) {
        this(context, null);
    }

    public InfoWarningTextWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.no_notifications_access_view, this);

        this.chevronButton = findViewById(R.id.no_notifications_access_chevron_icon_view);
        this.textView = findViewById(R.id.no_notifications_access_text_view);

        initTextView(this.textView);
        initChevronButton(this.chevronButton);
    }

    /**
     * Each helper only forces VISIBLE on the view passed in, so it acts on whatever TextView the
     * caller supplies.
     */
    public void initTextView(TextView textView) {
        textView.setVisibility(View.VISIBLE);
    }

    public void initChevronButton(TextView chevronButton) {
        chevronButton.setVisibility(View.VISIBLE);
    }

    public void setChevronButtonVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden chevron takes no space in the layout.
        this.chevronButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setText(int stringRes) {
        this.textView.setText(stringRes);
    }
}
