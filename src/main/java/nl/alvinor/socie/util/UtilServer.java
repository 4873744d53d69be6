package nl.alvinor.socie.util;

import android.net.Uri;

import nl.alvinor.socie.BuildConfig;

/**
 * The server the app talks to, and small helpers that add query parameters to its URLs.
 */
public class UtilServer {

    /**
     * Java system property that points the app at another server, for example a local test
     * backend: -Dsocie.api.url=http://127.0.0.1:8080
     */
    private static final String PROPERTY_API_URL = "socie.api.url";
    private static final String SERVER_PRODUCTION = "PRODUCTIE";

    /**
     * The base URL of every request, always ending in '/'. The system property wins over the
     * build's API_URL when it is set.
     */
    public static String getHost() {
        String host = System.getProperty(PROPERTY_API_URL);
        if (host == null || host.isEmpty()) {
            host = BuildConfig.API_URL;
        }
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * True for builds that talk to any server other than production; those show debug toasts.
     */
    public static boolean inDebugMode() {
        // Any value other than exactly "PRODUCTIE", including null, counts as debug mode.
        return !SERVER_PRODUCTION.equals(BuildConfig.SERVER);
    }

    /**
     * Appends key=value with '?' or '&' as needed. The value is added as given, without encoding.
     */
    public static String addUrlParam(String url, String key, String value) {
        // Only looks for a '?' anywhere in the url: ("a", "b", "1") gives "a?b=1", then ("a?b=1",
        // "c", "2") gives "a?b=1&c=2".
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }

    /**
     * Like addUrlParam, but URL-encodes the value, for free text such as search queries.
     */
    public static String addUrlQueryParam(String url, String key, String value) {
        return addUrlParam(url, key, Uri.encode(value));
    }

    /**
     * Adds paging: limit is the page size, offset the number of items to skip.
     */
    public static String addUrlParamLimit(String url, int limit, int offset) {
        // The offset goes out as "skip": limit 20, offset 40 gives "?limit=20&skip=40", the third
        // page of 20.
        return addUrlParam(addUrlParam(url, "limit", String.valueOf(limit)), "skip", String.valueOf(offset));
    }

    /**
     * Adds the v2 sort parameter, given as "field:direction", e.g. "created:desc".
     */
    public static String addUrlV2SortParams(String url, String sort) {
        return addUrlParam(url, "sort", sort);
    }
}
