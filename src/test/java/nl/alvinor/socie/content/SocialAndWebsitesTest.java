/*
 * Covers the social media and websites modules: social feeds that open outside the app, a feed
 * whose page is gone, websites that open in the browser or in the app's web screen as each is set,
 * and back on a web page. Each test signs in, opens its screen through openModule or the side
 * menu, and finds its entries by their shown text. Browser opens are checked through the last
 * started intent. Web pages are checked through the WebView's shadow, whose history the test fills
 * to stand for following a link.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.fragment.FragmentWebView;

public class SocialAndWebsitesTest extends ContentTest {
    private static final String SOCIAL_MODULE = "5c2d4000000000000000000e";
    private static final String WEBSITES_MODULE = "5c2d4000000000000000000f";

    @Test
    public void socialTabOpensFeedOutside() {
        MainActivity main = signIn(MEMBER);
        // openModule goes straight to the module by its id.
        main.openModule(SOCIAL_MODULE);
        Fragment social = shown(main);
        waitForText(social.requireView(), "Example Club on Twitter");
        click(social.requireView(), "Example Club on Instagram");
        Intent intent = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The feed opens outside the app as a VIEW intent on the feed's URL.
        assertEquals("https://www.instagram.com/exampleclub", intent.getDataString());
    }

    @Test
    public void socialFeedThatFailsToLoadStopsLoading() {
        MainActivity main = signIn(MEMBER);
        // the page is gone from the server: its feed request fails
        backend().getStore().remove("pages", "5c2d50000000000000000007");
        click(openMenu(main), "Social media");
        waitForLoaderGone(shown(main), R.id.loading_animation_view);
    }

    @Test
    public void websitesOpenInAppOrOutsideAsSet() {
        MainActivity main = signIn(MEMBER);
        main.openModule(WEBSITES_MODULE);
        Fragment websites = shown(main);
        waitForText(websites.requireView(), "Court rules");

        // this one is set to open in the browser
        click(websites.requireView(), "Club website");
        shown(main);
        Intent intent = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://club.example", intent.getDataString());

        // and the app goes back to the list by itself
        waitForText(shown(main).requireView(), "Court rules");
        click(shown(main).requireView(), "Court rules");
        Fragment web = shown(main);
        assertTrue(web instanceof FragmentWebView);
        WebView webView = (WebView) ofType(web.requireView(), "WebView");
        // The in-app page is checked through the WebView shadow's last loaded URL, since nothing
        // is rendered here.
        waitUntil("the page", () -> "https://club.example/rules".equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void backOnAWebPageGoesToThePreviousPage() {
        MainActivity main = signIn(MEMBER);
        click(openMenu(main), "Links");
        waitForText(shown(main).requireView(), "Court rules");
        click(shown(main).requireView(), "Court rules");
        Fragment web = shown(main);
        WebView webView = (WebView) ofType(web.requireView(), "WebView");
        waitUntil("the page", () -> "https://club.example/rules".equals(shadowOf(webView).getLastLoadedUrl()));

        // the user follows a link on the page, so the web view has a page to go back to
        shadowOf(webView).pushEntryToHistory("https://club.example/rules");
        // Two history entries give the WebView a previous page, so back must go back within the
        // page and not leave the screen.
        shadowOf(webView).pushEntryToHistory("https://club.example/rules/courts");
        main.onBackPressed();
        // The same web fragment must still be shown, now back on the first URL.
        assertSame(web, shown(main));
        assertEquals("https://club.example/rules", webView.getOriginalUrl());
    }
}
