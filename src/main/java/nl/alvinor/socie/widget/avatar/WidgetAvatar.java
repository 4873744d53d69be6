/*
 * A single avatar view that stacks an inflated card for the background colour and corner radius,
 * placeholder text, a Fresco image view and a border view. Images load through a Fresco controller
 * whose listener shows the placeholder on failure and runs the optional completion callback after
 * success or failure. Corner radii given as a fraction of the width are applied after layout, with
 * the view hidden until then.
 */
package nl.alvinor.socie.widget.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.DimensionHelper;
import nl.alvinor.socie.helper.DrawableHelper;
import nl.alvinor.socie.helper.FontHelper;

public class WidgetAvatar extends FrameLayout {

    /**
     * Fractions of the view width for setBorderRadiusPercentage; 0.25 on an 80px avatar gives a
     * 20px radius.
     */
    public static final float COMMUNITY_BORDER_RADIUS_PERCENTAGE = 0.25f;
    public static final float GROUP_BORDER_RADIUS_PERCENTAGE = 0.16666667f;

    /**
     * Run after each load outcome reported to AvatarControllerListener, whether success or
     * failure.
     */
    private Runnable onCompleteRunnable;

    private final TextView textPlaceHolder;
    private final SimpleDraweeView image;

    private final CardView card;
    private final View border;

    public WidgetAvatar(final Context context) {
        this(context, null);
    }

    public WidgetAvatar(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.widget_avatar, this);

        card = this.findViewById(R.id.card);
        textPlaceHolder = this.findViewById(R.id.text_placeholder);
        image = this.findViewById(R.id.image);
        border = this.findViewById(R.id.border);
    }

    public void setPlaceholderText(final String text) {
        this.setPlaceholderText(text, false);
    }

    /**
     * Sets the typeface every time, so a reused view switches back to the default font when
     * fontAwesome is false.
     */
    public void setPlaceholderText(final String text, final boolean fontAwesome) {
        if(fontAwesome) {
            textPlaceHolder.setTypeface(FontHelper.getFont(this.getContext(), R.font.fontawesome_solid));
        } else {
            textPlaceHolder.setTypeface(Typeface.DEFAULT);
        }

        textPlaceHolder.setText(text);
    }

    /**
     * Same as the String version, but takes a string resource id.
     */
    public void setPlaceholderText(final int text, final boolean fontAwesome) {
        if(fontAwesome) {
            textPlaceHolder.setTypeface(FontHelper.getFont(this.getContext(), R.font.fontawesome_solid));
        } else {
            textPlaceHolder.setTypeface(Typeface.DEFAULT);
        }

        textPlaceHolder.setText(text);
    }

    public void setPlaceholderVisibility(final int visibility) {
        textPlaceHolder.setVisibility(visibility);
    }

    public void setImageURI(final String uri) {
        // A null string becomes a null Uri rather than being parsed.
        this.setImageURI(uri != null ? Uri.parse(uri) : null);
    }

    /**
     * Passing the old controller lets Fresco reuse it, and every load gets a listener that reports
     * the outcome back to this view.
     */
    public void setImageURI(final Uri uri) {
        final AbstractDraweeController controller = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(image.getController()))
                .setControllerListener(new AvatarControllerListener())
                .build();

        image.setController(controller);
    }

    @Override
    public void setAlpha(final float alpha) {
        image.setAlpha(alpha);
    }

    public void removeImage() {
        // Clears the image directly on the view, without the listener, so the completion callback
        // does not run.
        this.image.setImageURI((Uri)null);
    }

    public void setPlaceholderTextColor(final int color) {
        textPlaceHolder.setTextColor(color);
    }

    public void setPlaceholderTextSize(final float size) {
        textPlaceHolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void setBackgroundColor(final int color) {
        this.card.setCardBackgroundColor(color);
    }

    /**
     * Copies the border drawable through its constant state and mutates it, so the new stroke does
     * not change other views that share the same drawable. It returns without change when there is
     * no constant state or the drawable is not a GradientDrawable.
     */
    public void setBorderColor(final int color, final int borderSize) {
        final Drawable.ConstantState constantState = this.border.getBackground().getConstantState();

        if (constantState == null) {
            return;
        }

        final Drawable background = constantState.newDrawable().mutate();

        if (!(background instanceof GradientDrawable)) {
            return;
        }

        final GradientDrawable gradientDrawable = (GradientDrawable) background;
        gradientDrawable.setStroke(
                ContextHelper.getDimensionPixelSize(this.getContext(), borderSize),
                color
        );
        this.border.setBackground(gradientDrawable);
    }

    /**
     * With setMargin the card turns transparent and the image is inset on all sides by borderSize
     * in dp, so the stroke stays outside the picture. Example: size 4 at density 2 gives an 8px
     * inset.
     */
    public void setBorderColor(final int color, final int borderSize, final boolean setMargin) {
        this.setBorderColor(color, borderSize);
        if (setMargin) {
            card.setCardBackgroundColor(getResources().getColor(R.color.transparent));

            final int imageMargin = Math.round(DimensionHelper.dpToPixel(borderSize, getContext()));

            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(image.getLayoutParams());
            marginLayoutParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
            image.setLayoutParams(layoutParams);
        }
    }

    public void setImageBackgroundColor(final int color) {
        image.setBackgroundColor(color);
    }

    /**
     * The radius goes through ContextHelper.getDimension before being used as pixels.
     */
    public void setBorderRadius(final float borderRadius) {
        this.setBorderRadiusPx(ContextHelper.getDimension(this.getContext(), borderRadius));
    }

    public void setBorderRadiusPx(final float borderRadius) {
        // The card keeps its old radius for zero or negative values, but the border drawable
        // always gets the given value.
        if(borderRadius > 0f) {
            this.card.setRadius(borderRadius);
        }
        this.border.setBackground(DrawableHelper.setCornerRadius(this.border.getBackground(), borderRadius));
    }

    public void setBorderRadiusRounded() {
        this.setBorderRadiusPercentage(0.5f);
    }

    /**
     * The width is zero before layout, so the radius is computed in a posted task once the view is
     * measured. Example: 120px wide at 0.5 gives 60px, a circle. A visible view is hidden until
     * then so its first frame does not show the wrong corners. It is shown again only if it is
     * still INVISIBLE, so a later change to GONE is kept.
     */
    public void setBorderRadiusPercentage(final float borderRadiusPercentage) {
        final int visibility = this.getVisibility();
        if(visibility == VISIBLE) {
            this.setVisibility(INVISIBLE);
        }

        this.post(() -> {
            setBorderRadiusPx(getWidth() * borderRadiusPercentage);

            if(visibility == VISIBLE) {
                if(getVisibility() == INVISIBLE) {
                    setVisibility(VISIBLE);
                }
            }
        });
    }

    public void setBorder(final Drawable border) {
        this.border.setBackground(border);
    }

    /**
     * Builds a new hierarchy each time, so this and setRoundedCornerRadius replace each other's
     * settings rather than combining them.
     */
    public void setScaleType(final ScalingUtils.ScaleType scaleType) {
        final GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                .newInstance(getResources())
                .setActualImageScaleType(scaleType)
                .build();

        this.image.setHierarchy(hierarchy);
    }

    public void setRoundedCornerRadius(final float radius) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(radius);

        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                .newInstance(getResources())
                .setRoundingParams(roundingParams)
                .build();

        this.image.setHierarchy(hierarchy);
    }

    public void setImageBitmap(final Bitmap bitmap) {
        this.image.setImageBitmap(bitmap);
    }

    public void setOnCompleteRunnable(final Runnable onCompleteRunnable) {
        this.onCompleteRunnable = onCompleteRunnable;
    }

    private class AvatarControllerListener extends BaseControllerListener<ImageInfo> {

        @Override
        public void onFinalImageSet(final String id, final ImageInfo imageInfo, final Animatable anim) {
            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
        }

        @Override
        public void onFailure(final String id, final Throwable throwable) {
            // A failed load brings the placeholder back; a successful one leaves the placeholder's
            // visibility unchanged.
            textPlaceHolder.setVisibility(View.VISIBLE);

            if (onCompleteRunnable != null) {
                onCompleteRunnable.run();
            }
        }
    }
}
