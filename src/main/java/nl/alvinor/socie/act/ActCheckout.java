package nl.alvinor.socie.act;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;

/**
 * Runs the online checkout of a payment (checkoutUrl) in a web view. When the payment provider
 * sends the user back to the app's server, or the user leaves the screen, the payment
 * (payment_id) is fetched: a paid payment ends the screen with RESULT_OK, any other state with
 * RESULT_CANCELED.
 */
public class ActCheckout extends AppCompatActivity {

    private static final String STATUS_PAID = "PAID";

    private String paymentId;
    private WebView webView;
    private View progressBar;
    /**
     * Set once a check starts and never cleared, because every answer to the check ends the
     * screen.
     */
    private boolean checkingPayment;

    public ActCheckout() {
        super(R.layout.act_checkout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.init(this, getString(R.string.checkout_title), true);

        paymentId = getIntent().getStringExtra("payment_id");
        progressBar = findViewById(R.id.progress_bar);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new CheckoutWebViewClient());
        webView.loadUrl(getIntent().getStringExtra("checkoutUrl"));

        UtilAnalytics.logScreen(this, "CHECKOUT", "payment_id", paymentId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        checkPayment();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Going back within the provider's pages comes first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            checkPayment();
        }
    }

    /**
     * Asks the server for the state of the payment; the answer decides the result of the screen.
     */
    private void checkPayment() {
        // Back, up and the return link can each start a check; only the first sends a request.
        if (checkingPayment) {
            return;
        }
        checkingPayment = true;
        progressBar.setVisibility(View.VISIBLE);
        new VolleyFeedLoader(this, this).getMembershipPayment(paymentId);
    }

    public void onMembershipPaymentResult(Payment payment) {
        if (payment != null && STATUS_PAID.equalsIgnoreCase(payment.getStatus())) {
            // A null payment, or any status other than PAID in any letter case, counts as not
            // paid.
            setResult(Activity.RESULT_OK);
        } else {
            ToastHelper.showSocieToast(this, R.string.checkout_not_completed);
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    public void paymentFailed(int statusCode) {
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private class CheckoutWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true keeps the web view from loading the return link itself.
            return isReturnUrl(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar stays visible while a check runs, even if a page finishes loading in the
            // meantime.
            progressBar.setVisibility(checkingPayment ? View.VISIBLE : View.GONE);
        }

        /**
         * The provider returns to a link of the app itself, or, when the checkout runs on another
         * host, to the app's own server; the checkout is over then and the page is not loaded.
         */
        private boolean isReturnUrl(@NonNull Uri uri) {
            String scheme = uri.getScheme();
            // A link with any scheme other than http or https is taken as the way back into the
            // app.
            boolean isWebUrl = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            String serverHost = Uri.parse(UtilServer.getHost()).getHost();
            String checkoutHost = Uri.parse(getIntent().getStringExtra("checkoutUrl")).getHost();
            // When the checkout runs on the server's own host, every page there would match. Then
            // only non-web links end the checkout.
            boolean backOnServer = serverHost != null && serverHost.equalsIgnoreCase(uri.getHost())
                    && !serverHost.equalsIgnoreCase(checkoutHost);
            if (!isWebUrl || backOnServer) {
                checkPayment();
                return true;
            }
            return false;
        }
    }
}
