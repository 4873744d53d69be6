/*
 * Builds link previews, a title and an image URL, for web addresses by downloading the page with
 * jsoup on a two-thread pool and reading its og:title, og:image and title tags. Results go back
 * through OnLinkPreviewListener, and only successful previews enter an LRU cache shared by all
 * callers, so an address that failed is fetched again on the next request.
 */
package nl.alvinor.socie.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the title and image a web page declares for link previews (its Open Graph tags, else its
 * title). Pages are fetched off the main thread; the listener is called on the main thread, with
 * null when the page could not be read. Previews are cached per address.
 */
public final class LinkPreviewHelper {

    /**
     * LruCache counts entries here, so at most 50 addresses are kept and the least recently used
     * one is dropped first.
     */
    private static final int CACHE_SIZE = 50;
    /**
     * Passed to jsoup as the timeout for the connection and the read, 10 seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private static final LruCache<String, LinkPreview> CACHE = new LruCache<>(CACHE_SIZE);
    /**
     * Two worker threads cap concurrent page downloads; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private LinkPreviewHelper() {
        // not initializable
    }

    public static class LinkPreview {
        public String title;
        public String imageUrl;
    }

    public interface OnLinkPreviewListener {
        void onLinkPreview(LinkPreview linkPreview);
    }

    public static void getLinkPreview(String url, OnLinkPreviewListener listener) {
        if (TextUtils.isEmpty(url)) {
            // An empty address and a cache hit call the listener right away on the caller's
            // thread, not posted to the main thread like a fetched result.
            listener.onLinkPreview(null);
            return;
        }

        LinkPreview cachedLinkPreview = CACHE.get(url);
        if (cachedLinkPreview != null) {
            listener.onLinkPreview(cachedLinkPreview);
            return;
        }

        EXECUTOR.execute(() -> {
            LinkPreview linkPreview = readLinkPreview(url);
            // A failed read returns null and is not cached, so a later call retries the address.
            if (linkPreview != null) {
                CACHE.put(url, linkPreview);
            }
            // Posting to the main looper lets the listener update views directly.
            MAIN_HANDLER.post(() -> listener.onLinkPreview(linkPreview));
        });
    }

    private static LinkPreview readLinkPreview(String url) {
        try {
            Document document = Jsoup.connect(url).timeout(TIMEOUT_MILLIS).followRedirects(true).get();

            LinkPreview linkPreview = new LinkPreview();
            linkPreview.title = getMetaContent(document, "og:title");
            if (TextUtils.isEmpty(linkPreview.title)) {
                // document.title() gives an empty string when the page has no title element, so
                // the title can be empty but not null.
                linkPreview.title = document.title();
            }
            Element image = document.selectFirst("meta[property=og:image]");
            if (image != null) {
                // absUrl resolves a relative image path against the page address and gives an
                // empty string when it cannot; the raw attribute is then kept as written.
                linkPreview.imageUrl = image.absUrl("content");
                if (TextUtils.isEmpty(linkPreview.imageUrl)) {
                    linkPreview.imageUrl = image.attr("content");
                }
            }
            return linkPreview;
        } catch (Exception e) {
            // Any exception, such as a network error, a timeout or an HTTP error status, ends here
            // and yields no preview.
            Log.e("LinkPreviewHelper", "No preview for " + url + ": " + e.getMessage());
            return null;
        }
    }

    private static String getMetaContent(Document document, String property) {
        Element element = document.selectFirst("meta[property=" + property + "]");
        // attr gives an empty string when the attribute is absent, so an og:title tag without
        // content also falls back to the page title.
        return element != null ? element.attr("content") : null;
    }
}
