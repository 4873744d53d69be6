/*
 * Binds an advertisement, looked up by id in DataController, into a view that holds a banner
 * image, a blurred copy of that image, a label and a clickable container. An advertisement counts
 * as showable only when it has an image id. The label takes the name of the SPONSORS module when
 * one exists. A click opens the advertisement's URL externally and logs an analytics event with
 * its id. isVisible separately decides from the status and date range whether an advertisement
 * should be shown.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.Advertisement;

public class AdvertisementHelper {

    /**
     * Returns false both for an unknown id and for an advertisement without an image id.
     */
    public static boolean hasAdvertisement(String advertisement_id) {
        Advertisement advertisement = DataController.getInstance().getAdvertisement(advertisement_id);
        if (advertisement != null) {
            return !TextUtils.isEmpty(advertisement.getImage_id());
        } else {
            return false;
        }
    }

    public static void initAdvertisement(final Context context, View view, final String advertisement_id) {
        // An empty id leaves the view untouched, whatever visibility it already has.
        if (TextUtils.isEmpty(advertisement_id)) {
            return;
        }

        final LinearLayout viewAdvertisement = view.findViewById(R.id.viewAdvertisement);

        final Advertisement advertisement = DataController.getInstance().getAdvertisement(advertisement_id);
        if (advertisement != null) {
            // An advertisement without an image leaves the container's visibility unchanged; only
            // an unknown id hides it.
            if (!TextUtils.isEmpty(advertisement.getImage_id())) {
                viewAdvertisement.setVisibility(View.VISIBLE);

                nl.alvinor.socie.model.modules.Module moduleSponsors = DataController.getInstance().getModuleByType("SPONSORS");
                if (moduleSponsors != null && !TextUtils.isEmpty(moduleSponsors.getName())) {
                    ((TextView) view.findViewById(R.id.tvLabel)).setText(moduleSponsors.getName());
                }

                SimpleDraweeView imageAdvertisement = view.findViewById(R.id.imageAdvertisement);
                imageAdvertisement.setImageURI(ImageHelper.getLargeImageById(context, advertisement.getImage_id()));

                // Without a URL no click listener is set, so the banner is not clickable.
                if (!TextUtils.isEmpty(advertisement.getUrl())) {
                    viewAdvertisement.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionHelper.openUrlExternal(context, advertisement.getUrl(), "ADVERTISEMENT_OPENED", "advertisement_id", advertisement.get_id());
                                }
                            }
                    );
                }

                SimpleDraweeView imageAdvertisementBlurred = view.findViewById(R.id.image_advertisement_blurred);
                // The same large image URL as the banner is loaded again, this time with a box
                // blur of radius 100.
                String imageAdvertisementBlurredUrl = ImageHelper.getLargeImageById(context, advertisement.getImage_id());

                if (!TextUtils.isEmpty(imageAdvertisementBlurredUrl)) {
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(imageAdvertisementBlurredUrl))
                            .setPostprocessor(new IterativeBoxBlurPostProcessor(100))
                            .build();

                    DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setOldController(imageAdvertisementBlurred.getController())
                            .build();

                    imageAdvertisementBlurred.setController(draweeController);
                }
            }
        } else {
            viewAdvertisement.setVisibility(View.GONE);
        }
    }

    public static boolean isVisible(Advertisement advertisement) {
        if (advertisement != null) {
            // A null status counts as visible.
            if (advertisement.getStatus() == null) {
                return true;
            }

            if (advertisement.getStatus().equalsIgnoreCase("VISIBLE")) {
                return true;
            }

            // CUSTOM is visible only strictly between the begin and end dates, each compared with
            // the current time. Any other status is hidden.
            if (advertisement.getStatus().equalsIgnoreCase("CUSTOM") && advertisement.getBeginDate().before(new Date()) && advertisement.getEndDate().after(new Date())) {
                return true;
            }
        }

        return false;
    }
}
