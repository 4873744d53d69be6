/*
 * Builds picture URLs on the community server and picks the best-sized variant from a list of
 * images. It also shares views or bitmaps through the system share sheet, and blurs, downloads,
 * scales, rotates, compresses and rounds bitmaps. Finally, it launches the uCrop cropper. URL
 * building reads the current community from DataController and falls back to the stored
 * community_id preference. Sharing needs write access to external storage from DownloadHelper;
 * without it, the permission check runs instead and nothing is shared. Several bitmap helpers
 * swallow their failures and return null or the input unchanged, so callers must check what they
 * get back.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.helper.http.HttpHelper;
import nl.alvinor.socie.model.nested.ImageItem;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

public class ImageHelper {

    /**
     * Default radius for blurImage. ScriptIntrinsicBlur accepts radii above 0 up to 25.
     */
    private static final int BACKGROUND_IMAGE_BLUR_RADIUS = 15;
    private static final int DEGREES_180 = 180;
    private static final int DEGREES_270 = 270;
    private static final int DEGREES_90 = 90;

    //region --- Retrieval methods  ---
    public static String getCommunityLargeImageById(Context context, String communityId, String pictureId) {
        return getImageUrl(context, communityId, pictureId, false);
    }

    public static String getThumbImageById(Context context, String pictureId) {
        return getImageUrl(context, null, pictureId, true);
    }

    public static String getLargeImageById(Context context, String pictureId) {
        return getImageUrl(context, null, pictureId, false);
    }

    /**
     * The community id is taken from the argument first, then from the current community in
     * DataController, then from the stored community_id preference. With no current community and
     * no context, the result is an empty string. Example: host H, community c1, picture p9 and
     * thumbnail true give H + "communities/c1/pictures/p9?size=thumbnail".
     */
    private static String getImageUrl(Context context, String communityId, String pictureId, boolean thumbnail) {
        if (communityId == null) {
            if (DataController.getInstance().getCommunity() != null) {
                communityId = DataController.getInstance().getCommunity().get_id();
            } else if (context == null) {
                return "";
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                communityId = preferences.getString("community_id", null);
            }
        }

        String host = UtilServer.getHost();

        String strUrl = host + "communities/" + communityId + "/pictures/" + pictureId;
        if (thumbnail) {
            strUrl += "?size=thumbnail";
        }
        return strUrl;
    }

    /**
     * The target size comes from the view's measured size first. If that is zero and a context
     * exists, it comes from the deviceResW and deviceResH preferences; with no context it falls
     * back to 500x500. A null or empty list gives null, and a single image is returned as is.
     * Landscape or square targets compare widths, while portrait targets compare heights.
     */
    public static String getImageUrlOptimalSize(Context context, List<ImageItem> images, View view) {
        String image = null;
        int deviceResW = 0;
        int deviceResH = 0;

        if (view != null) {
            deviceResW = view.getMeasuredWidth();
            deviceResH = view.getMeasuredHeight();
        }

        if (context != null) {
            if (deviceResW == 0 || deviceResH == 0) {
                // try to get from SharedPreferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                deviceResW = preferences.getInt("deviceResW", 0);
                deviceResH = preferences.getInt("deviceResH", 0);
            }
        } else {
            if (deviceResW == 0 || deviceResH == 0) {
                deviceResW = 500;
                deviceResH = 500;
            }
        }

        if (images != null) {
            if (images.size() == 1) {
                image = images.get(0).getUrl();
            } else if (images.size() > 1) {
                boolean horizontal = deviceResW >= deviceResH;

                // A candidate wins only when its distance is strictly below the best so far, so on
                // a tie the first image is kept. Example: target width 720 and widths 480, 1080,
                // 800 give distances 240, 360, 80, so the 800 image is chosen. With a context but
                // no stored size, the target stays 0x0, so the narrowest image wins.
                int lowestRange = 10000;
                for (int i = 0; i < images.size(); i++) {
                    int picWidth = images.get(i).getWidth();
                    int picHeight = images.get(i).getHeight();

                    if (horizontal) {
                        // retrieve image width
                        int range = deviceResW - picWidth;

                        if (Math.abs(range) < lowestRange) {
                            lowestRange = Math.abs(range);
                            image = images.get(i).getUrl();
                        }
                    } else {
                        // retrieve image height
                        int range = deviceResH - picHeight;

                        if (Math.abs(range) < lowestRange) {
                            lowestRange = Math.abs(range);
                            image = images.get(i).getUrl();
                        }
                    }
                }
            }
        }
        return image;
    }
    //endregion

    //region --- Sharing ---
    public static void shareViewAsImage(DialogFragment reference, View view) {
        // The dialog is dismissed in every case, including when only the permission request was
        // made, because the overload below catches its own exceptions.
        shareViewAsImage(reference.getActivity(), view);
        reference.dismiss();
    }

    public static void shareViewAsImage(Fragment reference, View view) {
        shareViewAsImage(reference.getActivity(), view);
    }

    /**
     * Draws the view into a bitmap and places it below the community name in the share layout,
     * which is filled with the primary color. That layout is then drawn to a second bitmap, which
     * is stored in MediaStore to get a content Uri for ACTION_SEND. The view must already be
     * measured. Any exception is only recorded in Crashlytics.
     */
    private static void shareViewAsImage(Activity activity, View view) {
        if (DownloadHelper.canWriteToExternalStorage(activity)) {
            try {
                fixMediaDir();

                // ok, sharing is allowed
                LinearLayout relativeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.view_share, null);

                ((TextView) relativeLayout.findViewById(R.id.tvName)).setText(DataController.getInstance().getCommunity().getName());

                int primaryColor = ColorHelper.getPrimaryColor(activity);

                relativeLayout.setBackgroundColor(primaryColor);

                // On a light primary background, the name gets the dark text color so that it
                // stays readable.
                if (!ColorHelper.isDarkColor(primaryColor)) {
                    ((TextView) relativeLayout.findViewById(R.id.tvName)).setTextColor(activity.getResources().getColor(R.color.txtPrimary));
                }

                // draw the view into the sharing bitmap
                Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);

                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap(bitmap);

                LinearLayout linearLayout = relativeLayout.findViewById(R.id.llShare);
                linearLayout.addView(imageView);

                // The inflated layout is not attached to any window, so it is measured here by
                // hand: exactly the view's width, and as tall as its content needs. It is then
                // laid out at the origin so that draw has real sizes to work with.
                int measuredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
                int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                relativeLayout.measure(measuredWidth, measuredHeight);
                relativeLayout.layout(0, 0, relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight());

                Bitmap viewBitmap = Bitmap.createBitmap(relativeLayout.getMeasuredWidth(), relativeLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas viewCanvas = new Canvas(viewBitmap);
                relativeLayout.draw(viewCanvas);

                // insertImage writes the bitmap into the shared image store and returns its
                // content Uri as a string.
                Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), viewBitmap, null, null));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.common_share)));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            DownloadHelper.checkWritingPermission(activity);
        }
    }

    /**
     * Follows the same permission gate and share flow as shareViewAsImage, but saves the bitmap as
     * is. Its title is the image string followed by a 14-digit timestamp. The analytics event is
     * logged only after the chooser has been started.
     */
    public static void shareBitmap(Activity activity, Bitmap pictureBitmap) {
        if (DownloadHelper.canWriteToExternalStorage(activity)) {
            try {
                fixMediaDir();

                // ok, sharing is allowed
                String title = activity.getString(R.string.common_image) + DateTime.now().toString("yyyyMMddHHmmss");
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), pictureBitmap, title, null);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                intent.setType("image/*");
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_share)));
                UtilAnalytics.logEvent(activity, "MEDIA_ITEM_SHARED");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            DownloadHelper.checkWritingPermission(activity);
        }
    }

    private static void fixMediaDir() {
    }
    //endregion

    //region --- Effects ---
    public static void blurImage(Context context, Bitmap selectedImage) {
        blurImage(context, selectedImage, BACKGROUND_IMAGE_BLUR_RADIUS);
    }

    /**
     * Blurs the bitmap in place: the output allocation is copied back into selectedImage. Nothing
     * happens when the context is null or the bitmap's config is unknown. A RenderScript runtime
     * error leaves the bitmap unchanged. selectedImage itself must not be null.
     */
    public static void blurImage(Context context, Bitmap selectedImage, int radius) {
        if (context != null && selectedImage.getConfig() != null) {
            try {
                RenderScript rs = RenderScript.create(context);

                // Create an Intrinsic Blur Script using the Renderscript
                final Allocation input = Allocation.createFromBitmap(rs, selectedImage);
                final Allocation output = Allocation.createTyped(rs, input.getType());
                // U8_4 means four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                // Set the blur radius
                script.setRadius(radius);

                // Start the ScriptIntrinisicBlur
                script.setInput(input);
                script.forEach(output);

                // Copy the output to the blurred bitmap
                output.copyTo(selectedImage);
            } catch (RSRuntimeException e) {
                // all's fine - not blurred
            }
        }
    }
    //endregion

    //region --- Conversions ---
    public static Bitmap getBitmapFromUrl(String cover_img_url) {
        // Makes a blocking network request, so it must run off the main thread. A bearer token is
        // added only for server URLs that HttpHelper recognises. Any IOException, a malformed URL
        // included, or running out of memory gives null.
        Bitmap bmp = null;

        try {
            URL url = new URL(cover_img_url);
            URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;

                if (HttpHelper.isSocieUrl(cover_img_url)) {
                    httpURLConnection.setRequestProperty("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
                }

                int status = httpURLConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // HttpURLConnection follows redirects within the same protocol on its own, so
                    // this branch mostly sees redirects that change protocol. The new connection
                    // is opened without the Authorization header.
                    String location = urlConnection.getHeaderField("Location");
                    URL responseUrl = new URL(location);

                    urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(responseUrl.openConnection());
                }
            }
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (IOException | OutOfMemoryError e1) {
            // something went wrong with this bmp - skip
        }
        return bmp;
    }

    /**
     * Halves both sides until both fit within maxWidth, which roughly keeps the aspect ratio.
     * Example: 3000x2000 with maxWidth 1024 becomes 1500x1000, then 750x500. maxWidth should be
     * positive. Running out of memory gives null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        while (width > maxWidth || height > maxWidth) {
            width /= 2;
            height /= 2;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, width, height, false);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Reads the EXIF orientation from the source Uri and rotates the already decoded bitmap to
     * match it. Below API 24, or when reading fails, the input bitmap is returned unchanged. The
     * stream is closed in finally on every path.
     */
    public static Bitmap rotateBitmap(Context context, Uri selectedImage, Bitmap bitmap) {
        InputStream ei = null;
        try {
            ei = context.getContentResolver().openInputStream(selectedImage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ApiModelHelper.prepareApi();

                ExifInterface exif = ApiModelHelper.createExifInterface(ei);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                int angle = 0;
                // Flipped and transposed orientations fall to default and keep angle 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = DEGREES_90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = DEGREES_180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = DEGREES_270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.preRotate(angle);

                // The whole bitmap is rotated, so 90 and 270 swap the width and height of the
                // result. Filtering smooths the rotated pixels.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            // not further processed
        } finally {
            if (ei != null) {
                try {
                    ei.close();
                } catch (IOException e) {
                    // could not be closed
                }
            }
        }

        return bitmap;
    }

    /**
     * The format follows the Uri path: only a path ending in lowercase ".png" gives PNG, so ".PNG"
     * and every other path give JPEG. compressionRate is the 0-100 quality, which PNG ignores
     * because it is lossless.
     */
    public static byte[] compressBitmap(Uri selectedImage, Bitmap bitmap, int compressionRate) {
        // retrieve image type
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String path = selectedImage.getPath();
        if (path.endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, compressionRate, stream);
        return stream.toByteArray();
    }

    /**
     * Paints an opaque rounded rectangle as a mask, then draws the source with SRC_IN, which keeps
     * the source only where the mask has alpha. The corners outside the mask end up transparent. A
     * null input gives null.
     */
    public static Bitmap addRoundedCorners(Bitmap bitmapImage, int pixels) {
        if (bitmapImage == null)
            return null;

        Bitmap output = Bitmap.createBitmap(bitmapImage.getWidth(), bitmapImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmapImage.getWidth(), bitmapImage.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so that pixels outside the mask have zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // pixels is radius of corners
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapImage, rect, rect, paint);

        return output;
    }
    //endregion

    //region --- UCrop ---
    public static void showCropActivity(Fragment fragment, Uri uri) {
        showCropActivity(fragment, uri, false);
    }

    /**
     * Creates a temporary PNG in the cache dir as the crop target and colours uCrop with the
     * primary color. uCrop is started so that its result goes to this fragment. Circle mode adds a
     * round dimmed overlay and locks the ratio to 1:1. The fragment must be attached, because its
     * context is used throughout. If the temp file cannot be created, a failure toast is shown.
     */
    public static void showCropActivity(Fragment fragment, Uri uri, boolean circle) {
        Context context = fragment.getContext();
        try {
            Uri destinationUri = Uri.fromFile(File.createTempFile("ucrop-", ".png", context.getCacheDir()));

            int primaryColor = ColorHelper.getPrimaryColor(context);
            int blackColor = ContextCompat.getColor(context, android.R.color.black);
            int whiteColor = ContextCompat.getColor(context, android.R.color.white);

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(primaryColor);
            options.setActiveControlsWidgetColor(primaryColor);
            options.setAllowedGestures(UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
            options.setFreeStyleCropEnabled(true);
            // A dark primary color gets a primary status bar with white toolbar icons. A light one
            // gets a black status bar with black toolbar icons.
            if (ColorHelper.isDarkColor(primaryColor)) {
                options.setStatusBarColor(primaryColor);
                options.setToolbarWidgetColor(whiteColor);
            } else {
                options.setStatusBarColor(blackColor);
                options.setToolbarWidgetColor(blackColor);
            }

            if (circle) {
                options.setCircleDimmedLayer(true);
            }

            UCrop uCrop = UCrop.of(uri, destinationUri)
                    .withOptions(options);

            if (circle) {
                uCrop = uCrop.withAspectRatio(1, 1);
            }

            uCrop.start(context, fragment);
        } catch (IOException e) {
            ToastHelper.showSocieToast(context, context.getString(R.string.common_status_failed));
        }
    }
    //endregion
}
