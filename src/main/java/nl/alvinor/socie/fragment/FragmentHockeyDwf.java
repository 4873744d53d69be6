/*
 * Shows a web page whose address comes from a server request, inside a WebView with JavaScript and
 * DOM storage turned on. onViewCreated either restores the page that onSaveInstanceState saved or
 * asks VolleyFeedLoader for the address. The loader answers through onHockeyDwfUrlResult or
 * requestFailed. The progress bar stays visible until the page finishes loading, a restore
 * succeeds or the request fails. canGoBack and goBack let the host route the back key into the
 * page's own history.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.partners.allunited.HockeyDwf;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Start screen of the HOCKEY_DWF module: asks the server for the member's own match form (DWF)
 * address and shows that page. Back goes back within the page first (see MainActivity).
 */
public class FragmentHockeyDwf extends Fragment {

    private WebView webView;
    private View progressBar;

    public FragmentHockeyDwf() {
        super(R.layout.fragment_hockey_dwf);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The module found through the "module_id" argument only supplies the toolbar title;
        // without arguments, or for an unknown id, the title is null.
        Module module = getArguments() != null ? DataController.getInstance().getModule(getArguments().getString("module_id")) : null;
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, module != null ? module.getName() : null);

        progressBar = view.findViewById(R.id.progress_bar);
        webView = view.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        // The form is a script-driven page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // restoreState returns null when the bundle holds no saved WebView state, so that case
        // also falls through to a fresh request; a successful restore skips the network round
        // trip.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            progressBar.setVisibility(View.GONE);
        } else {
            new VolleyFeedLoader(this, getContext()).getHockeyDwfUrl();
        }

        UtilAnalytics.logScreen(getContext(), "HOCKEY_DWF", null, null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onHockeyDwfUrlResult(HockeyDwf hockeyDwf) {
        // The answer can arrive after the view is destroyed, and the view fields would then belong
        // to a dead layout.
        if (getView() == null) return;

        // A missing result, or one without an address, takes the failure path: the spinner is
        // hidden and a toast is shown.
        if (hockeyDwf == null || hockeyDwf.getUrl() == null) {
            requestFailed();
            return;
        }
        webView.loadUrl(hockeyDwf.getUrl());
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Callers should check canGoBack first, since webView is only set once the view exists.
     */
    public void goBack() {
        webView.goBack();
    }

    public void requestFailed() {
        if (getView() == null) return;

        progressBar.setVisibility(View.GONE);
        ToastHelper.showSocieToast(requireContext(), R.string.common_request_failed);
    }
}
