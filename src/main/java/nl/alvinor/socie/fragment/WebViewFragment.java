/*
 * Web view screen that loads the URL passed in the "url" argument, reading it when the view is
 * created and loading it on every onStart. loadUrl also accepts other URLs directly and shows the
 * no-results view when given a null or empty one.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.alvinor.socie.fragment.base.AbstractWebViewFragment;

public class WebViewFragment extends AbstractWebViewFragment {

    private String url;

    protected void readBundle(Bundle bundle) {
        if (bundle != null) {
            url = bundle.getString("url", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Read after super creates the view, so url is already set when onStart uses it.
        readBundle(getArguments());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (url != null && !url.isEmpty()) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        if (url != null && !url.isEmpty()) {
            getWebView().setEnabled(true);
            getWebView().setVisibility(View.VISIBLE);
            getWebView().loadUrl(url);
        } else {
            getNoResultsView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the URL from the arguments, not one passed to loadUrl later.
     */
    public String getUrl() {
        return url;
    }
}
