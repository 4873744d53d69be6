/*
 * Shows web content in a WebView under a toolbar, with a loading animation and an error view. The
 * layout is inflated here, and its four views are looked up in onViewCreated. init, run by the
 * base class on the first start of each view, hides and configures the WebView, shows the
 * animation and sets the error text. The first progress report from the page hides the animation,
 * and setNoResultsView swaps the animation for the error view.
 */
package nl.alvinor.socie.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.interfaces.LoadingViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.NoResultsViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.ToolbarInitializer;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.widget.NoResultsView;

public abstract class AbstractWebViewFragment extends AbstractSocieFragment implements ToolbarInitializer, LoadingViewInitializer, NoResultsViewInitializer {

    private Toolbar toolbar;
    private WebView webView;
    private LottieAnimationView loadingView;
    private NoResultsView noResultsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pwa_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.toolbar = requireView().findViewById(R.id.toolbar);
        this.webView = requireView().findViewById(R.id.webView);
        this.loadingView = requireView().findViewById(R.id.loading_animation_view);
        this.noResultsView = requireView().findViewById(R.id.no_results_view);
    }

    @Override
    public void init() {
        initToolbar(toolbar);
        initWebView(webView);
        initLoadingView(loadingView);
        initNoResultsView(noResultsView);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        ToolbarHelper.init(toolbar);
    }

    /**
     * Enables JavaScript and DOM storage, keeps form data and turns off zoom. The WebView starts
     * hidden, and nothing here makes it visible again.
     */
    private void initWebView(WebView webView) {
        webView.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initLoadingView(LottieAnimationView loadingAnimationView) {
        // Makes the animation visible while the WebView is still hidden.
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        // Only sets the message; the view's visibility is left to setNoResultsView.
        noResultsView.setText(R.string.common_request_failed);
    }

    protected void setNoResultsView(boolean incorrectObjectReturned) {
        loadingView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    public WebView getWebView() {
        return webView;
    }

    public LottieAnimationView getLoadingView() {
        return loadingView;
    }

    @Override
    public NoResultsView getNoResultsView() {
        return noResultsView;
    }
}
