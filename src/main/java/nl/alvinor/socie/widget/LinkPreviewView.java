/*
 * A tappable frame that previews one link: setLink stores it and rebuilds the view, hiding image
 * and title until LinkPreviewHelper's callback supplies them, while the host line is filled at
 * once from the parsed URL. The stored link is read again on tap, so setLink must run before the
 * view is clicked.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.LinkPreviewHelper;

/**
 * Link preview showing the page's image, title and host; a tap opens the link outside the app.
 */
public class LinkPreviewView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView imageView;
    private final TextView titleTextView;
    private final TextView siteNameTextView;

    /**
     * Last link given to setLink; both the preview lookup and the click handler read it.
     */
    private String link;

    public LinkPreviewView(@NonNull Context context) {
        this(context, null);
    }

    public LinkPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.link_preview_view, this);
        setOnClickListener(this);

        imageView = findViewById(R.id.image_view);
        titleTextView = findViewById(R.id.title_text_view);
        siteNameTextView = findViewById(R.id.site_name_text_view);
    }

    public void setLink(String link) {
        this.link = link;

        updateView();
    }

    /**
     * Image and title stay hidden until the preview lookup returns; the callback may run after
     * this method returns.
     */
    private void updateView() {
        // Reset first, so a reused view does not keep the previous link's image or title while the
        // new lookup runs.
        imageView.setVisibility(GONE);
        titleTextView.setVisibility(GONE);

        LinkPreviewHelper.getLinkPreview(link, linkPreview -> {
            if (linkPreview != null) {
                // Image and title each show only when the preview has a non-empty value, so a
                // preview with a title but no image shows only the title.
                if (!TextUtils.isEmpty(linkPreview.imageUrl)) {
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageURI(linkPreview.imageUrl);
                }

                if (!TextUtils.isEmpty(linkPreview.title)) {
                    titleTextView.setVisibility(VISIBLE);
                    titleTextView.setText(linkPreview.title);
                }
            }
        });

        siteNameTextView.setVisibility(GONE);
        if (!TextUtils.isEmpty(link)) {
            try {
                URL url = new URL(link);

                siteNameTextView.setVisibility(VISIBLE);
                siteNameTextView.setText(url.getHost());
            } catch (MalformedURLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Lower-case the first "http" (e.g. "HTTPS://") so the scheme is recognised
        Pattern p = Pattern.compile(Pattern.quote("http"), Pattern.CASE_INSENSITIVE);
        // Only the first match anywhere in the link is replaced; the result then goes to whichever
        // app handles ACTION_VIEW for that URI.
        String url = p.matcher(link).replaceFirst("http");
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
