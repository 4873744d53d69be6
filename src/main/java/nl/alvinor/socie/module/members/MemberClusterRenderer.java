/*
 * Renders member markers and cluster markers on a Google map. Clusters get an icon cached per size
 * bucket, drawn as a labelled circle with a gray ring. A single member first gets an icon drawn
 * from the shared marker view. onClusterItemRendered then replaces it with either a Fresco-fetched
 * avatar, cropped to a bordered circle off the main thread and applied on the main looper, or,
 * when there is no avatar URL, the avatar widget drawn into a bitmap. All member markers reuse one
 * inflated view and one avatar widget, so each render changes that shared state before drawing it.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

class MemberClusterRenderer extends DefaultClusterRenderer<MemberClusterItem> {

    /**
     * Static, so every renderer instance queues its avatar callbacks on the same single background
     * thread, and cropping runs there one result at a time rather than on the main thread.
     */
    private static final ExecutorService AVATAR_EXECUTOR = Executors.newSingleThreadExecutor();

    private final IconGenerator mIconGenerator;
    private final IconGenerator mClusterIconGenerator;
    private WidgetAvatar avatarView;
    private Context mContext;
    private final float mDensity;

    /**
     * Cluster icons keyed by size bucket, filled lazily by getDescriptorForCluster so each
     * bucket's bitmap is generated once and then reused.
     */
    private SparseArray<BitmapDescriptor> mIcons = new SparseArray<BitmapDescriptor>();
    /**
     * Reassigned on each makeClusterBackground call; after construction it holds the inner white
     * circle of the member marker background, the second one built.
     */
    private ColorCircleDrawable mColoredCircleBackground;
    /**
     * Inflated once and shared by all member markers; its avatar child is changed and redrawn for
     * each item in turn.
     */
    private View memberLocationMarker;

    public MemberClusterRenderer(Context context, GoogleMap map, ClusterManager<MemberClusterItem> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;

        // Must be set before makeSquareTextView and makeClusterBackground run below, since both
        // read it to turn dp values into pixels.
        mDensity = context.getResources().getDisplayMetrics().density;

        // Cluster bitmap generator
        mClusterIconGenerator = new IconGenerator(context);
        SquareTextView squareTextView = makeSquareTextView(context);
        mClusterIconGenerator.setContentView(squareTextView);
        mClusterIconGenerator.setTextAppearance(R.style.TextGoogleMapsCluster);
        mClusterIconGenerator.setBackground(makeClusterBackground());

        // Member location bitmap generator
        mIconGenerator = new IconGenerator(context);
        memberLocationMarker = View.inflate(context, R.layout.member_location_marker, null);
        mIconGenerator.setContentView(memberLocationMarker);
        mIconGenerator.setBackground(makeClusterBackground());

        avatarView = (WidgetAvatar) memberLocationMarker.findViewById(R.id.avatar_view);
        avatarView.setBorderColor(context.getResources().getColor(R.color.white), 2);

        // Fixes the avatar at the 38 size and centres it; the same size is used again when
        // measuring, laying out and drawing the marker view.
        int sizePixels = Math.round(ContextHelper.getDimension(context, 38));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizePixels, sizePixels);
        layoutParams.gravity = Gravity.CENTER;
        avatarView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onBeforeClusterItemRendered(MemberClusterItem item, MarkerOptions markerOptions) {
        /** Specify  info window */
        markerOptions.snippet(item.getSnippet());

        markerOptions.title(item.getTitle());
        markerOptions.zIndex(item.getIndex());

        // Drawn from the shared marker view as it currently stands, which may still show an
        // earlier member; onClusterItemRendered swaps in this item's avatar once the marker
        // exists.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));

        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onClusterItemRendered(MemberClusterItem clusterItem, Marker marker) {

        super.onClusterItemRendered(clusterItem, marker);

        /* Set view bounds */
        memberLocationMarker.measure(
                View.MeasureSpec.makeMeasureSpec(ContextHelper.getDimensionPixelSize(mContext, 38), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ContextHelper.getDimensionPixelSize(mContext, 38), View.MeasureSpec.EXACTLY));
        // Measuring and laying out first gives the views fixed 38 by 38 bounds, which the
        // same-sized bitmap drawn in the else branch depends on; half that side as border radius
        // makes the avatar round.
        memberLocationMarker.layout(0, 0, ContextHelper.getDimensionPixelSize(mContext, 38), ContextHelper.getDimensionPixelSize(mContext, 38));
        avatarView.setBorderRadiusPx(ContextHelper.getDimensionPixelSize(mContext, 38) * 0.5f);


        // A non-null URL takes the asynchronous Fresco path; null falls back to the avatar widget,
        // which AvatarHelper fills from the membership.
        String membershipURL = MembershipHelper.getAvatarUrl(mContext, clusterItem.getMembersResponse().appendedMembership, true);

        if (membershipURL != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(membershipURL))
                    .setResizeOptions(new ResizeOptions(100, 100))
                    .build();
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(imageRequest, mContext);

            // Callbacks run on AVATAR_EXECUTOR, so cropping happens off the main thread; only the
            // marker update is posted to the main looper, because map Marker objects must be
            // changed on the main thread.
            dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                final Bitmap croppedBitmap = getCroppedBitmap(bitmap);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    if (marker.getTag() == null) {
                                        marker.setTag("something");
                                    }
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(croppedBitmap));
                                });
                            }
                            // Closes the data source after the post is queued. The posted runnable
                            // only uses the cropped copy made before this point.
                            dataSource.close();
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                            dataSource.getFailureCause();
                            dataSource.close();
                        }
                    },
                    AVATAR_EXECUTOR);

        } else {

            /* Set avatar picture to a drawable */
            AvatarHelper.setMembership(avatarView, clusterItem.getMembersResponse().appendedMembership);

            Bitmap bitmap = Bitmap.createBitmap(
                    ContextHelper.getDimensionPixelSize(mContext, 38),
                    ContextHelper.getDimensionPixelSize(mContext, 38),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            // Draws the avatar widget as it is currently laid out into a fresh transparent bitmap,
            // which becomes the marker icon straight away.
            avatarView.draw(canvas);

            if (bitmap != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }

        }

    }

    /**
     * Cuts the largest centred square of the source into a circle, scales it to the 38 size and
     * strokes a white ring inside its edge. Example: a 100 by 60 bitmap gives a 60 by 60 output, r
     * = 30 and left = -(100 - 60) / 2 = -20, so 20 pixels are cut from each side.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {

        // Size of bitmap
        int bitmapContainerSizePx = ContextHelper.getDimensionPixelSize(mContext, 38);

        float borderStroke = ContextHelper.getDimensionPixelSize(mContext, 2);
        Bitmap output;

        // The output side is the shorter source side, so the square always fits inside the source.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getWidth(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float r = 0;
        float left = 0;
        float top = 0;

        // The negative offset moves the middle of the longer axis into the square; the integer
        // divisions round odd differences down.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            r = bitmap.getHeight() / 2;
            left = (bitmap.getWidth() - bitmap.getHeight()) / 2 * -1;
        } else {
            r = bitmap.getWidth() / 2;
            top = (bitmap.getHeight() - bitmap.getWidth()) / 2 * -1;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The gray circle only acts as a mask: with SRC_IN, the bitmap draws that follow keep
        // pixels only where the circle is, so everything outside it stays transparent. The last
        // draw, offset by left or top, is the one that centres the source.
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        canvas.drawBitmap(bitmap, left, top, paint);

        // Scale values
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(output, bitmapContainerSizePx, bitmapContainerSizePx, false);

        // Draw white border
        canvas = new Canvas(scaledBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        int colr = Color.parseColor("#ffffff");
        paint.setStrokeWidth(borderStroke);
        paint.setColor(colr);
        // The radius is the half side minus half the stroke, so the stroke, centred on the circle,
        // ends at the bitmap edge: with a 76 px side and a 4 px stroke the radius is 36 and the
        // ring spans 34 to 38 from the centre.
        canvas.drawCircle(bitmapContainerSizePx / 2, bitmapContainerSizePx / 2,
                (bitmapContainerSizePx - borderStroke) / 2, paint);

        return scaledBitmap;
    }


    @Override
    protected BitmapDescriptor getDescriptorForCluster(Cluster<MemberClusterItem> cluster) {
        // Clusters whose sizes fall in the same bucket share one cached descriptor and one label
        // text.
        int bucket = getBucket(cluster);
        BitmapDescriptor descriptor = mIcons.get(bucket);
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(getClusterText(bucket)));
            mIcons.put(bucket, descriptor);
        }
        return descriptor;
    }

    /**
     * Stacks a white circle on a gray one, inset by 2 dp on each side, leaving a 2 dp gray ring;
     * at density 3 the inset is 6 px. It reads mContext and mDensity, so it must run after the
     * constructor sets them.
     */
    private LayerDrawable makeClusterBackground() {
        int color = Color.parseColor("#E0E0E0");
        mColoredCircleBackground = new ColorCircleDrawable(mContext.getResources().getColor(R.color.white));
        final ColorCircleDrawable colorCircle = new ColorCircleDrawable(color);

        LayerDrawable background = new LayerDrawable(new Drawable[]{colorCircle, mColoredCircleBackground});
        int strokeWidth = (int) (2 * mDensity);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    /**
     * Wrap-content text view padded by 4 dp on each side; the amu_text id is where IconGenerator
     * writes the cluster label passed to makeIcon.
     */
    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.amu_text);
        int twelveDpi = (int) (4 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }


    /**
     * ColorCircleDrawable that draws a scaled colored circle
     */
    class ColorCircleDrawable extends Drawable {
        // Integer value of the circle radius.
        private int mRadius = 0;

        // Anti aliased paint.
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Create a new colored circle drawable.
         *
         * @param color fill color.
         */
        public ColorCircleDrawable(int color) {
            mPaint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int radius = mRadius;
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, mPaint);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The radius follows the larger side, so a 40 by 30 bounds gives radius 20. Until
            // bounds are first set it stays 0 and draw paints nothing visible.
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
            // Reported as translucent because the corners outside the circle are left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
