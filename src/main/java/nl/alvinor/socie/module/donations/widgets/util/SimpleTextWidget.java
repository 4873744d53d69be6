/*
 * Shows a title and subtitle pair from one inflated layout; setText sets both through the
 * individual setters.
 */
package nl.alvinor.socie.module.donations.widgets.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;

public class SimpleTextWidget extends FrameLayout {

    private TextView title;
    private TextView subTitle;

    public SimpleTextWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.simple_text_widget, this);

        this.title = findViewById(R.id.simple_text_title);
        this.subTitle = findViewById(R.id.simple_text_subtitle);
    }

    /**
     * The title is set before the subtitle, and each setter writes its text view directly with no
     * visibility handling.
     */
    public void setText(String title, String subTitle) {
        setTitle(title);
        setSubTitle(subTitle);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle.setText(subTitle);
    }

}
