/*
 * Saves the image at a fixed URL as a JPEG download when the view is tapped, into a folder named
 * after the current community. The community is read from the shared DataController on each tap,
 * and nothing happens when no community is set.
 */
package nl.alvinor.socie.module.media.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DownloadHelper;
import nl.alvinor.socie.util.Util;

/**
 * Downloads an image into the community's image folder.
 */
public class OnDownloadClickListener implements View.OnClickListener {

    private final String imageUrl;

    public OnDownloadClickListener(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View view) {
        if (DataController.getInstance().getCommunity() != null) {
            Context context = view.getContext();
            Activity activity = Util.getActivityByContext(context);

            String communityName = DataController.getInstance().getCommunity().getName();
            // An empty or null community name falls back to the app's name, so the folder still
            // has a name before the slash.
            if (TextUtils.isEmpty(communityName)) {
                communityName = context.getString(R.string.app_name);
            }
            // For example, a community named "Club" gives "Club/Image".
            String directory = communityName + "/" + context.getString(R.string.common_image);

            DownloadHelper.downloadFile(activity, imageUrl, "image/jpeg", directory, imageUrl);
        }
    }
}
