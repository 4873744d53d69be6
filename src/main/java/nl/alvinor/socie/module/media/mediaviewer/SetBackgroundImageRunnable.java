package nl.alvinor.socie.module.media.mediaviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a bitmap loaded on a worker thread into the background image view; run it on the UI
 * thread.
 */
public class SetBackgroundImageRunnable implements Runnable {

    private final ImageView imageView;
    private final Bitmap bitmap;

    public SetBackgroundImageRunnable(ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Views may only be changed on the UI thread, so post this runnable instead of calling it
        // from the loader.
        imageView.setImageBitmap(bitmap);
    }
}
