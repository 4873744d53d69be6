/*
 * Supplies images for HTML shown in a TextView. getDrawable returns an empty LevelListDrawable at
 * once and loads the bitmap on a new thread: Base64 data URIs are decoded locally, and other
 * sources are fetched through ImageHelper. A loaded bitmap is scaled to the TextView's width and
 * set as level 1 of that drawable. The TextView then resets its own text on the UI thread so the
 * HTML is laid out again with the image.
 */
package nl.alvinor.socie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.Base64;
import android.widget.TextView;

import nl.alvinor.socie.helper.ImageHelper;

public class HtmlImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        // A null source gets no drawable at all rather than a placeholder.
        if (source == null) {
            return null;
        }
        final LevelListDrawable d = new LevelListDrawable();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap mBitmap = null;
                if(source.startsWith("data:")) { //Base64 decoden
                    // indexOf returns -1 when there is no comma, so extra becomes 0 and the whole
                    // string is decoded.
                    int extra = source.indexOf(',') + 1;
                    String realSource = source.substring(extra);
                    try {
                        // Malformed Base64 throws IllegalArgumentException, which is caught below
                        // and leaves mBitmap null.
                        byte[] b = Base64.decode(realSource, Base64.DEFAULT);
                        mBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    } catch (IllegalArgumentException ex) {
                        ///DO NOTHING HERE
                    }
                } else {
                    mBitmap = ImageHelper.getBitmapFromUrl(source);
                }
                if (mBitmap != null) {
                    // Scale to the full text view width, keeping the aspect ratio
                    int width = textView.getWidth();
                    // Multiplying before dividing keeps integer precision; for example, a 400x300
                    // bitmap in a 1000-pixel-wide view gets height 300*1000/400 = 750.
                    int height = mBitmap.getHeight() * width / mBitmap.getWidth();

                    // Width is 0 before the TextView is laid out, and then the drawable stays
                    // empty.
                    if(width > 0 && height > 0) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(textView.getResources(), mBitmap);
                        d.addLevel(1, 1, bitmapDrawable);
                        int topOffset = 0;
                        d.setBounds(0, topOffset, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                        d.setLevel(1);
                    }
                }

                // Views may only be touched on the UI thread, so this is posted; resetting the
                // text makes the layout re-measure the drawable's new bounds.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        textView.invalidate();
                        textView.setText(textView.getText());
                    }
                });
            }
        }).start();

        return d;
    }
}
