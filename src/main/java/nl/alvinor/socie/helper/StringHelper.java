package nl.alvinor.socie.helper;

import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.Locale;

public final class StringHelper {

    private StringHelper() {
        // not initializable
    }

    /**
     * Null-safe: two nulls are equal, a null and a text are not.
     */
    public static boolean equalsIgnoreCase(String first, String second) {
        if (first == null) {
            return second == null;
        }
        // A text compared with a null second value gives false.
        return first.equalsIgnoreCase(second);
    }

    /**
     * Upper-cases the first character, e.g. "monday 5 june" becomes "Monday 5 june"; null and
     * empty texts are returned as they are.
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // The default locale is used so the capital follows the user's language rules.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * True for null, empty and whitespace-only texts.
     */
    public static boolean isBlank(CharSequence text) {
        // The text is trimmed, so tabs and line breaks count as blank too.
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Underlines the first occurrence of part in the spannable, whose text is text; nothing
     * happens when part does not occur.
     */
    public static void underlineText(SpannableString spannable, String text, String part) {
        if (text == null || part == null) {
            return;
        }
        // Offsets come from text, so text must be the spannable's own content or the underline
        // lands on the wrong characters.
        int start = text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new UnderlineSpan(), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from one hour, e.g. 65 gives "1:05".
     */
    public static String durationToTime(int seconds) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;
        if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device language.
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remainingSeconds);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, remainingSeconds);
    }

    public static boolean isValidUrl(String url) {
        // The whole string must be a web address; a text that merely contains one gives false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The text with its web addresses, e-mail addresses and phone numbers made clickable.
     */
    public static CharSequence getLinkifiedText(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        return spannable;
    }

    public static boolean isYouTubeUrl(String url) {
        return getYouTubeVideoId(url) != null;
    }

    /**
     * The embed address of a YouTube link, for showing the video in a web view; other links are
     * returned unchanged.
     */
    public static String getYouTubeUrl(String url) {
        String videoId = getYouTubeVideoId(url);
        if (videoId == null) {
            return url;
        }
        return "https://www.youtube.com/embed/" + videoId;
    }

    /**
     * Reads the video id from youtube.com/watch?v=ID, youtube.com/embed/ID, youtube.com/shorts/ID
     * and youtu.be/ID links; null for anything else.
     */
    private static String getYouTubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        // Surrounding spaces are trimmed first, so pasted links with spaces still parse to a host.
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (host.startsWith("www.")) {
            host = host.substring(4);
        } else if (host.startsWith("m.")) {
            host = host.substring(2);
        }

        String videoId = null;
        if (host.equals("youtu.be")) {
            videoId = uri.getLastPathSegment();
        } else if (host.equals("youtube.com")) {
            String path = uri.getPath() != null ? uri.getPath() : "";
            // Only the exact "/watch" path reads the v parameter; other youtube.com pages give no
            // id.
            if (path.equals("/watch")) {
                videoId = uri.getQueryParameter("v");
            } else if (path.startsWith("/embed/") || path.startsWith("/shorts/")) {
                videoId = uri.getLastPathSegment();
            }
        }
        // Empty ids count as no video, so a bare "youtu.be/" is not treated as YouTube.
        return TextUtils.isEmpty(videoId) ? null : videoId;
    }
}
