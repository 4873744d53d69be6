/*
 * Image reference that resolves to a URL, either by id through ImageHelper's thumb or large
 * variant, or else from the stored url.
 */
package nl.alvinor.socie.model.images_files;

import android.content.Context;

import java.io.Serializable;

import nl.alvinor.socie.helper.ImageHelper;

public class Image implements Serializable {
    public String _id;
    public String url;

    public String getUrl(Context context, boolean is_thumb) {
        // A non-null id takes priority even when url is also set.
        if (_id != null) {
            if (is_thumb) {
                return ImageHelper.getThumbImageById(context, _id);
            }
            return ImageHelper.getLargeImageById(context, _id);
        } else {
            return url;
        }
    }
}
