package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.util.Util;

/**
 * Shares an image: it is downloaded on a worker thread and handed to the share sheet on the UI
 * thread.
 */
public class OnShareClickListener implements View.OnClickListener {

    private final String imageUrl;

    public OnShareClickListener(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        Activity activity = Util.getActivityByContext(view.getContext());
        // Without an activity there is nothing to run the share on, so the tap does nothing.
        if (activity == null) {
            return;
        }

        // The download runs off the UI thread, where blocking network calls are not allowed.
        new Thread(() -> {
            Bitmap bitmap = ImageHelper.getBitmapFromUrl(imageUrl);

            // A failed download gives null, and the share is then dropped without notice.
            if (bitmap != null) {
                activity.runOnUiThread(() -> ImageHelper.shareBitmap(activity, bitmap));
            }
        }).start();
    }
}
