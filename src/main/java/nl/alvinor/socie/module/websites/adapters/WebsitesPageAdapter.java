/*
 * Binds each Website to an ImageRowWidget row showing its name, a subtitle taken from its URL, and
 * an icon for opening outside the app or inside it. A click navigates to the web view screen with
 * the url, the external flag and the module id given through setModule. Each bind also requests a
 * link preview to fill the row's avatar.
 */
package nl.alvinor.socie.module.websites.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.net.MalformedURLException;
import java.net.URL;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.helper.LinkPreviewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Website;
import nl.alvinor.socie.widget.row.ImageRowWidget;

public class WebsitesPageAdapter extends CustomRecycleAdapter<Website> {

    /**
     * Must be set before any row is clicked, because the click handler reads this module's id.
     */
    private Module module;

    @Override
    public WidgetViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageRowWidget imageRowWidget = new ImageRowWidget(parent.getContext(), null);
        return new WidgetViewHolder<>(imageRowWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder viewHolder, int position) {
        ImageRowWidget imageRowWidget = (ImageRowWidget) viewHolder.getWidget();
        Website website = getContent(position);

        Context context = imageRowWidget.getContext();
        String title = website.name;
        String subtitle;
        try {
            // When hideUrlExternal is set the subtitle is empty; otherwise a URL made of scheme,
            // host and path shows only its host.
            subtitle = website.hideUrlExternal ? "" : new URL(website.url).getHost();
        } catch (MalformedURLException e) {
            // A string that URL cannot parse, for example one without a protocol, is shown as it
            // is, unless it is hidden.
            subtitle = website.hideUrlExternal ? "" : website.url;
        }
        // The up-right icon marks websites that open outside the app, and the chevron marks those
        // that open in the in-app web view.
        String rightIcon = context
            .getString(website.openUrlExternal ? R.string.fa_up_right_from_square : R.string.fa_chevron_right);

        imageRowWidget.setTitle(title);
        imageRowWidget.setSubtitle(subtitle);
        imageRowWidget.setRightIcon(rightIcon);
        imageRowWidget.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // These values are captured from the website bound at this moment, so a recycled row
            // sends its current website.
            bundle.putSerializable("openUrlExternal", website.openUrlExternal);
            bundle.putSerializable("module_id", module.get_id());
            bundle.putSerializable("url", website.url);
            NavigationHelper.navigate(imageRowWidget.getContext(), R.id.web_view_fragment, bundle);
        });

        // The preview arrives asynchronously and may land on a recycled row that is by then bound
        // to another website; such a result is ignored.
        imageRowWidget.setTag(website);
        // Clears any avatar left from an earlier bind, so the row shows no image while its own
        // preview loads.
        imageRowWidget.setWidgetAvatar((String) null);
        LinkPreviewHelper.getLinkPreview(website.url, response -> {
            // Compares by identity with the tag set just before the request, so a result for an
            // earlier website is dropped.
            if (imageRowWidget.getTag() != website) {
                return;
            }
            if (response != null && response.imageUrl != null) {
                imageRowWidget.setWidgetAvatar(response.imageUrl);
            }
        });
    }

    public void setModule(Module module) {
        this.module = module;
    }
}
