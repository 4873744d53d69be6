package nl.alvinor.socie.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;

/**
 * Round icon button with a label below it; the icon is a solid Font Awesome glyph.
 */
public class FaImageButton extends LinearLayout {

    private final TextView imageTextView;
    private final TextView textView;

    public FaImageButton(@NonNull Context context) {
        this(context, null);
    }

    public FaImageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.fa_image_button, this);

        imageTextView = findViewById(R.id.image_text_view);
        textView = findViewById(R.id.text_view);

        // The icon colour is read once here; later calls never change it.
        imageTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
    }

    /**
     * The text is set as is, so this takes the glyph character itself rather than an icon id.
     */
    public void setImageText(String glyph) {
        imageTextView.setText(glyph);
    }

    /**
     * A null or empty label leaves only the icon.
     */
    public void setText(String text) {
        textView.setText(text);
        // GONE rather than INVISIBLE, so an icon without a label takes no space for the label.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
