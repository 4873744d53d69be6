/*
 * Card that previews a video link. It fetches link preview data asynchronously and, when that
 * succeeds, shows an embedded player in a WebView along with the page title; the host name is read
 * straight from the link. When the delegate supplies a fragment, fullscreen video goes through a
 * WebVideoFragment shown in that fragment's child manager; otherwise the stock chrome client is
 * used. Tapping the card passes the link to whatever app handles ACTION_VIEW. Hosts call pause and
 * resume to pass their lifecycle on to the WebView.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.LinkPreviewHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.module.news.WebVideoFragment;

public class YouTubePreviewView extends FrameLayout implements View.OnClickListener {

    private final WebView videoWebView;
    private final TextView titleTextView;
    private final TextView siteNameTextView;

    private String link;

    /**
     * Optional; only its fragment is used, to host fullscreen video.
     */
    private YouTubePreviewViewDelegate delegate;

    public YouTubePreviewView(@NonNull Context context) {
        this(context, null);
    }

    public YouTubePreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.youtube_preview_view, this);
        setOnClickListener(this);

        videoWebView = findViewById(R.id.video_web_view);
        titleTextView = findViewById(R.id.title_text_view);
        siteNameTextView = findViewById(R.id.site_name_text_view);
    }

    public void setLink(String link, YouTubePreviewViewDelegate delegate) {
        this.link = link;
        this.delegate = delegate;

        updateView();
    }

    public void pause() {
        if(videoWebView != null)
            videoWebView.onPause();
    }

    public void resume() {
        if(videoWebView != null)
            videoWebView.onResume();
    }

    private void updateView() {
        // Everything starts hidden: the preview callback reveals the player and title, and the
        // host parsing below reveals the site name.
        videoWebView.setVisibility(GONE);
        titleTextView.setVisibility(GONE);

        LinkPreviewHelper.getLinkPreview(link, linkPreview -> {
            // A null preview leaves the player and the title hidden.
            if (linkPreview != null) {
                videoWebView.setVisibility(VISIBLE);
                videoWebView.getSettings().setJavaScriptEnabled(true);
                videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                // Loads the URL that StringHelper derives from the link, not the link itself.
                videoWebView.loadUrl(StringHelper.getYouTubeUrl(link));
                // The fullscreen client is chosen only when a fragment is available at this
                // moment, because its show call needs that fragment's child manager.
                if (delegate != null && delegate.getFragment() != null) {
                    videoWebView.setWebChromeClient(new WebVideoChromeClient());
                } else {
                    videoWebView.setWebChromeClient(new WebChromeClient());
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
                // Only the host part of the link is shown; a malformed link is recorded to
                // Crashlytics and the site name stays hidden.
                URL url = new URL(link);
                String host = url.getHost();

                siteNameTextView.setVisibility(VISIBLE);
                siteNameTextView.setText(host);
            } catch (MalformedURLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Lower-case the first "http" (e.g. "HTTPS://") so the scheme is recognised
        Pattern p = Pattern.compile(Pattern.quote("http"), Pattern.CASE_INSENSITIVE);
        String url = p.matcher(link).replaceFirst("http");
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private class WebVideoChromeClient extends WebChromeClient {

        private WebVideoFragment webVideoFragment;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            webVideoFragment = new WebVideoFragment(view);
            webVideoFragment.show(delegate.getFragment().getChildFragmentManager(), "WEB_VIDEO_FRAGMENT");
        }

        @Override
        public void onHideCustomView() {
            // Dismisses the fragment created by the last onShowCustomView.
            webVideoFragment.dismiss();
        }

    }

    public interface YouTubePreviewViewDelegate {
        Fragment getFragment();
    }
}
