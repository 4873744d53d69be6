/*
 * Shows one carousel picture with an optional "+N" overlay on top. setImageUrl loads the picture
 * and hides the overlay, and setOverflow shows it, so whichever of the two is called last decides
 * whether the overlay is visible.
 */
package nl.alvinor.socie.module.locations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;

public class CarouselImage extends FrameLayout {
    private SimpleDraweeView image;
    private ConstraintLayout overflowLayout;
    private TextView overflowTextView;

    public CarouselImage(@NonNull Context context) {
        this(context, null);
    }

    public CarouselImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this frame so that the findViewById lookups below can find its
        // children.
        inflate(context, R.layout.carousel_image, this);

        image = findViewById(R.id.image);
        overflowLayout = findViewById(R.id.overflow);
        overflowTextView = findViewById(R.id.overflow_text_view);
    }

    public void setImageUrl(String imageUrl) {
        image.setImageURI(imageUrl);
        overflowLayout.setVisibility(GONE);
    }

    public void setOverflow(int count) {
        overflowLayout.setVisibility(VISIBLE);
        // Any int is shown as it is, so a count of 3 reads "+3".
        overflowTextView.setText("+" + count);
    }
}
