/*
 * Draws map markers on a GoogleMap for LocationItem points and for clusters of them, through the
 * maps utility cluster renderer. A single item gets a tinted pin bitmap from
 * bitmapDescriptorFromVector, using a category colour and Font Awesome icon when the location's
 * category supplies them. A cluster gets a round white badge with a grey ring from an
 * IconGenerator. These badges are cached per bucket, so each bucket label is drawn only once.
 */
package nl.alvinor.socie.module.locations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;

class CustomIconRenderer extends DefaultClusterRenderer<LocationItem> {
    private final IconGenerator mIconGenerator;
    /**
     * Screen density, used to turn dp sizes into pixels for the padding and ring of the cluster
     * badge.
     */
    private final float mDensity;
    private Context mContext;

    private ColorCircleDrawable mColoredCircleBackground;
    /**
     * Cache of cluster badge descriptors, keyed by the bucket that getBucket returns.
     */
    private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();

    public CustomIconRenderer(Context context, GoogleMap map, ClusterManager<LocationItem> clusterManager) {
        super(context, map, clusterManager);

        // mContext and mDensity are set before the IconGenerator is configured, because
        // makeSquareTextView reads mDensity and makeClusterBackground reads mContext.
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context));
        mIconGenerator.setTextAppearance(R.style.TextGoogleMapsCluster);
        mIconGenerator.setBackground(makeClusterBackground());
    }

    @Override
    protected void onBeforeClusterItemRendered(LocationItem item, MarkerOptions markerOptions) {
        markerOptions.snippet(item.getSnippet());
        markerOptions.title(item.getTitle());

        // Uses the small size; a new bitmap is built each time an item is rendered.
        markerOptions.icon(bitmapDescriptorFromVector(item, mContext, false));

        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    /**
     * Builds a 90 by 106 pixel pin in three layers: the map_marker drawable tinted with the
     * category colour or the default red, then a border, then the icon glyph on top. When
     * ColorHelper reports the fill colour as dark, the light border and a white glyph are used;
     * otherwise the dark border and a black glyph. With isBigSize, the bitmap is scaled up to 135
     * by 159.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(LocationItem item, Context context, boolean isBigSize) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, R.drawable.map_marker);
        // mutate gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resource.
        vectorDrawable = DrawableCompat.wrap(vectorDrawable).mutate();

        int color = context.getResources().getColor(R.color.btnPrimaryRed);

        if (item.getLocation().appendedCategory != null && item.getLocation().appendedCategory.color != null) {
            // parseColor throws IllegalArgumentException if the category colour is not a colour
            // string it can read.
            color = Color.parseColor(item.getLocation().appendedCategory.color);
        }

        DrawableCompat.setTint(vectorDrawable, color);

        vectorDrawable.setBounds(0, 0, 90, 106);

        Bitmap bitmap = Bitmap.createBitmap(90, 106, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);

        Drawable borderVectorDrawable = ContextCompat.getDrawable(context, R.drawable.map_marker_dark_border);

        if (ColorHelper.isDarkColor(color)) {
            borderVectorDrawable = ContextCompat.getDrawable(context, R.drawable.map_marker_light_border);
        }

        borderVectorDrawable.setBounds(0, 0, 90, 106);
        borderVectorDrawable.draw(canvas);

        TextDrawable iconDrawable = FontAwesomeHelper.getDrawable(context, R.string.fa_map_pin);

        if (item.getLocation().appendedCategory != null && item.getLocation().appendedCategory.iconFa != null) {
            iconDrawable = FontAwesomeHelper.getDrawable(context, item.getLocation().appendedCategory.iconFa);
        }

        if (ColorHelper.isDarkColor(color)) {
            DrawableCompat.setTint(iconDrawable, context.getResources().getColor(R.color.white));
        } else {
            DrawableCompat.setTint(iconDrawable, context.getResources().getColor(R.color.black));
        }

        iconDrawable.setBounds(-45, -90, 45, 0);
        iconDrawable.draw(canvas);

        if (isBigSize) {
            // Scaled without filtering; 90 + 45 and 106 + 53 make the pin about one and a half
            // times its size.
            bitmap = Bitmap.createScaledBitmap(bitmap, 90 + 45, 106 + 53, false);
        }

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    protected BitmapDescriptor getDescriptorForCluster(Cluster<LocationItem> cluster) {
        // Clusters whose sizes fall in the same bucket share one cached descriptor, which is built
        // on first use from the bucket's label text.
        int bucket = getBucket(cluster);

        BitmapDescriptor descriptor = mIcons.get(bucket);

        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(bucket)));
            mIcons.put(bucket, descriptor);
        }

        return descriptor;
    }

    private LayerDrawable makeClusterBackground() {
        int fillColor = Color.parseColor("#E0E0E0");

        mColoredCircleBackground = new ColorCircleDrawable(mContext.getResources().getColor(R.color.white));
        ColorCircleDrawable outline = new ColorCircleDrawable(fillColor);
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        // The white circle is inset by 2 dp on each side, which leaves a ring of the grey outline
        // showing; at density 3 the ring is 6 pixels wide.
        int strokeWidth = (int) (mDensity * 2);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.amu_text);
        // Puts 4 dp of padding on each side of the cluster count.
        int twelvePixels = (int) (mDensity * 4);
        squareTextView.setPadding(twelvePixels, twelvePixels, twelvePixels, twelvePixels);
        return squareTextView;
    }

    /**
     * Fills a circle centred in its bounds, with a radius of half the longer side. For bounds of
     * 40 by 30 the radius is 20, so the circle reaches past the shorter side.
     */
    class ColorCircleDrawable extends Drawable {
        private final Paint mPaint;
        private int mRadius = 0;

        public ColorCircleDrawable(int color) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(color);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), mRadius, mPaint);
        }

        @Override
        protected void onBoundsChange(@NonNull Rect bounds) {
            super.onBoundsChange(bounds);
            mRadius = Math.max(bounds.width(), bounds.height()) / 2;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the area outside the circle is left unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
