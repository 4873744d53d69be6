/*
 * Shows a web address, taken from a module's preferences or from a "url" argument, either inside
 * an embedded WebView or by handing it to another app. onCreateView reads the arguments and then
 * takes one of two paths. It can open the address externally and show a placeholder with an "open
 * in browser" button, or it can set up the WebView and load the page, sending PDFs to an outside
 * viewer. The WebViewClient checks page starts and link taps, and sends some hosts and the phone,
 * mail, intent and non-network schemes out of the web view. The toolbar's back and forward items
 * follow the web view history and are refreshed after each finished page and each press. A bottom
 * sheet offers reload, share, copy, open and go-home actions.
 */
package nl.alvinor.socie.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentWebView extends Fragment {

    /**
     * Looked up by the "module_id" argument; stays null when the bundle is null, and may also be
     * null if the id is missing or unknown.
     */
    private Module module;
    /**
     * When set, this takes priority over the module's URL in loadWebview and in openUrlExternal,
     * but onLoadingViewButtonClicked prefers the module URL.
     */
    private String url;
    private boolean openUrlExternal;
    /**
     * Stays null when onCreateView returns early, which is why initToolbar, canGoBack and goBack
     * check it.
     */
    private WebView webView;
    private LoadingViewHelper loadingViewHelper;

    /**
     * Assigned only in initToolbar, after its null checks; updateWebViewControls uses both items
     * without checking them.
     */
    private MenuItem goBackMenuItem;
    private MenuItem goForwardMenuItem;

    /**
     * A null bundle leaves module, url and openUrlExternal at their defaults (null, null, false).
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            this.module = DataController.getInstance().getModule(moduleId);
            openUrlExternal = bundle.getBoolean("openUrlExternal");
            // url is assigned only when the key is present, so a missing key leaves it null.
            if (bundle.getString("url") != null) {
                url = bundle.getString("url");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        readBundle(getArguments());
        // With neither a module nor a url, the bare layout is returned: no loading helper is
        // created and webView stays null.
        if (module == null && url == null) {
            return view;
        }
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);
        webView = view.findViewById(R.id.webView);
        // The first clause ignores url. Example: a url argument with openUrlExternal false, but a
        // module whose preferences say external and carry an address, still takes this external
        // path.
        if ((module != null && module.getPreferences() != null && module.getPreferences().openUrlExternal() && module.getPreferences().getUrl() != null) || (url != null && openUrlExternal)) {
            openUrlExternal();
            loadingViewHelper.noResults();
            loadingViewHelper.setText(null);
            if (module != null) {
                loadingViewHelper.setIcon(module.getIconFa());
            }
            loadingViewHelper.setButton1WithListener(this, getString(R.string.websites_open_in_browser));
            // The web view is never configured on this path, so only the placeholder is shown.
            webView.setVisibility(View.GONE);
        } else {
            // The client is set before loadWebview so that the first navigation already goes
            // through its interception and its loading-view handling.
            webView.setWebViewClient(getWebViewClient());
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage (localStorage) are switched on so that scripted pages can
            // run; built-in zoom and setSupportZoom together enable pinch zoom.
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true);

            webSettings.setSupportZoom(true);
            webView.setWebChromeClient(new WebChromeClient());
            loadWebview();
        }
        return view;
    }

    /**
     * This runs after onCreateView, so by the time initToolbar runs, webView is either set or left
     * null by the early return.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        Module module = this.module;
        if (module != null) {
            // Only these two module types log a screen view; other types and url-only screens log
            // nothing.
            if ("WEBSITES".equalsIgnoreCase(module.getType())) {
                UtilAnalytics.logScreen(getContext(), "WEBVIEW", null, null);
            } else if ("HOCKEY_DWF".equalsIgnoreCase(module.getType())) {
                UtilAnalytics.logScreen(getContext(), "HOCKEY_DWF", null, null);
            }
        }
    }

    /**
     * Wires the title, up navigation and the three menu items; the back and forward items act on
     * webView, so their listeners assume it is still attached.
     */
    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        Module module = this.module;
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        toolbar.setNavigationOnClickListener(v -> NavigationHelper.navigateUp(getContext()));

        // Icons and colours need a Context, and the menu items act on the web view. Without either
        // the toolbar keeps only its title and up navigation, and the menu items are left
        // unconfigured.
        if (getContext() == null || webView == null) {
            return;
        }

        // All three icons use the foreground colour that ColorHelper derives from the primary
        // colour.
        int color = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));

        TextDrawable goBackDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_arrow_left);
        goBackDrawable.setColor(color);

        TextDrawable goForwardDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_arrow_right);
        goForwardDrawable.setColor(color);

        TextDrawable moreDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_ellipsis_v);
        moreDrawable.setColor(color);

        // go back
        goBackMenuItem = toolbar.getMenu().findItem(R.id.go_back_menu_item);
        goBackMenuItem.setIcon(goBackDrawable);
        goBackMenuItem.setVisible(true);
        goBackMenuItem.setOnMenuItemClickListener(item -> {
            webView.goBack();
            // goBack starts the navigation asynchronously, so canGoBack may not reflect it yet;
            // onPageFinished refreshes both items again once the page has loaded.
            updateWebViewControls();
            return true;
        });

        // go forward
        goForwardMenuItem = toolbar.getMenu().findItem(R.id.go_forward_menu_item);
        goForwardMenuItem.setIcon(goForwardDrawable);
        goForwardMenuItem.setVisible(true);
        goForwardMenuItem.setOnMenuItemClickListener(item -> {
            webView.goForward();
            updateWebViewControls();
            return true;
        });

        // more
        MenuItem moreMenuItem = toolbar.getMenu().findItem(R.id.more_menu_item);
        moreMenuItem.setIcon(moreDrawable);
        moreMenuItem.setVisible(true);
        moreMenuItem.setOnMenuItemClickListener(item -> {
            showMoreMenuDialog();
            return true;
        });

        // set state of go back & go forward based on the state of the web view
        updateWebViewControls();
    }

    /**
     * Update the state of the go back & go forward buttons based on the state of the web view.
     */
    private void updateWebViewControls() {
        goBackMenuItem.setEnabled(webView.canGoBack());
        if (webView.canGoBack()) {
            goBackMenuItem.getIcon().setAlpha(255);
        } else {
            goBackMenuItem.getIcon().setAlpha(148);
        }

        goForwardMenuItem.setEnabled(webView.canGoForward());
        if (webView.canGoForward()) {
            goForwardMenuItem.getIcon().setAlpha(255);
        } else {
            goForwardMenuItem.getIcon().setAlpha(148);
        }
    }

    /**
     * The module URL is used only when no url argument exists. For either address, a ".pdf" ending
     * goes to an external viewer and then the placeholder; with no usable address, only the
     * placeholder is shown.
     */
    private void loadWebview() {
        Module module = this.module;
        // TextUtils.isEmpty rejects both null and "" here. An empty module URL therefore falls
        // through to the url branch or to the empty view.
        if (module != null && module.getPreferences() != null && !TextUtils.isEmpty(module.getPreferences().getUrl()) && url == null) {
            // The loading view stays up until onPageFinished hides it, if the page was not
            // diverted.
            loadingViewHelper.show();
            if (module.getPreferences().getUrl().endsWith(".pdf")) {
                openPdf(module.getPreferences().getUrl());
                setEmptyView();
            } else {
                webView.loadUrl(module.getPreferences().getUrl());
            }

        } else if (url != null) {
            if (url.endsWith(".pdf")) {
                openPdf(url);
                setEmptyView();
            } else {
                webView.loadUrl(url);
            }
        } else {
            setEmptyView();
        }
    }

    /**
     * Web view callbacks can arrive after the fragment has been removed, so the UI is only touched
     * while isFragmentUIActive holds.
     */
    private void setEmptyView() {
        if (isFragmentUIActive()) {
            loadingViewHelper.noResults();
            Module module = this.module;
            // The "open in browser" button appears only for a module URL that is not hidden. A url
            // argument alone gives a placeholder without a button.
            if (module != null && module.getPreferences() != null && module.getPreferences().getUrl() != null && !module.getPreferences().hideUrlExternal()) {
                loadingViewHelper.setIcon(module.getIconFa());
                loadingViewHelper.setButton1WithListener(this, getString(R.string.websites_open_in_browser));
            }
            loadingViewHelper.show();
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the module URL first, which is the reverse of loadWebview's order. When both exist,
     * the button opens the module address, not the page that was loaded.
     */
    public void onLoadingViewButtonClicked() {
        Module module = this.module;
        if (module != null && module.getPreferences() != null && module.getPreferences().getUrl() != null) {
            ActionHelper.openUrlExternal(getContext(), module.getPreferences().getUrl());
        } else if (url != null) {
            ActionHelper.openUrlExternal(getContext(), url);
        }
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The enabled flag marks whether the current page was handed off. Each start
                // resets it, and a handed-off page sets it to false so that onPageFinished does
                // not reveal the web view.
                webView.setEnabled(true);
                // Each of these three hosts is diverted only when the matching app is installed;
                // otherwise the page loads in place.
                if ((url.startsWith("https://www.dropbox.com") && appInstalled("com.dropbox.android"))) {
                    ActionHelper.openUrlExternal(getContext(), url);
                    webView.setEnabled(false);
                    setEmptyView();
                } else if ((url.startsWith("https://drive.google.com") && appInstalled("com.google.android.apps.docs"))) {
                    ActionHelper.openUrlExternal(getContext(), url);
                    webView.setEnabled(false);
                    setEmptyView();
                } else if ((url.startsWith("https://betalen.rabobank.nl/ideal-betaling") && appInstalled("nl.rabomobiel"))) {
                    webView.setEnabled(false);
                    setEmptyView();
                    ActionHelper.openUrlExternal(getContext(), url);
                    setEmptyView();
                } else if (url.contains(".pdf")) {
                    webView.setEnabled(false);
                    setEmptyView();
                    openPdf(url);
                }
                // The base call still runs for diverted pages; the web view keeps loading, but it
                // stays hidden behind the placeholder.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A diverted page leaves the web view disabled, so its finish does not hide the
                // placeholder or show the web view.
                if (webView.isEnabled()) {
                    loadingViewHelper.hide();
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);

                // update go back & go forward buttons
                updateWebViewControls();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (url.startsWith("tel:")) {
                    ActionHelper.openPhoneDialer(getContext(), url);
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    ActionHelper.openEmailApp(getContext(), url);
                    return true;
                }
                if (url.startsWith("intent://")) {
                    Intent intent = null;
                    try {
                        // A parse failure is only recorded, and intent stays null. The address
                        // then reaches the non-network check below, as does an intent that has no
                        // browser_fallback_url.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    if (intent != null) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }
                    }

                } else if (url.contains(".pdf")) {
                    openPdf(url);
                    return true;
                }
                // isNetworkUrl accepts http and https addresses. Any other scheme is offered to an
                // outside app through ACTION_VIEW.
                if (!URLUtil.isNetworkUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // When the fragment is not added, true is still returned, so the link is
                        // dropped instead of loaded.
                        if (isAdded()) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // Do nothing
                    }
                }
                // Also reached when no activity handles a non-network scheme, since the
                // ActivityNotFoundException is swallowed.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * The check uses a typed "application/pdf" intent, while the launched intent has only the
     * address. The launch can therefore still fail, and both failure paths show the same dialog.
     */
    private void openPdf(String url) {
        if (canDisplayPdf()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                noActivityFoundDialog(url);
            }
        } else {
            noActivityFoundDialog(url);
        }
    }

    /**
     * The negative button opens the address in a browser. The positive button opens a store
     * listing through the market scheme, and a snackbar reports failure when no store app can
     * handle it.
     */
    private void noActivityFoundDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setTitle(R.string.websites_no_pdf_app);
        builder.setMessage(R.string.websites_no_pdf_message);
        builder.setNegativeButton(R.string.websites_open_in_browser, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActionHelper.openUrlExternal(getContext(), url);
            }
        });
        builder.setPositiveButton(R.string.common_download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_status_failed);
                }
            }
        });

        // The dialog is shown only when an activity exists and is not finishing; otherwise the PDF
        // request ends silently.
        if (getActivity() != null && !getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits results to activities that accept the default category, which is
     * what startActivity would resolve to. A missing Context counts as no viewer.
     */
    private boolean canDisplayPdf() {
        if (getContext() == null) return false;
        PackageManager packageManager = getContext().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        return packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * The argument is a package name. getPackageInfo throws NameNotFoundException when the package
     * is absent, which leaves the result false after logging; a missing Context also gives false.
     */
    private boolean appInstalled(String uri) {
        PackageManager pm;
        boolean appInstalled = false;
        try {
            if (getContext() == null) return false;
            pm = getContext().getPackageManager();
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FragmentWebView", e.getMessage());
        }
        return appInstalled;
    }

    /**
     * Null-safe so that it can be called before the view exists or after onCreateView returned
     * early.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * True only while the fragment is attached to its host and is not being detached or removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * The share, copy and open actions are offered only for a module whose preferences do not hide
     * the external URL. A url-only screen gets only reload and go-home.
     */
    private void showMoreMenuDialog() {
        if (getContext() == null) return;
        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption refreshBottomSheetOption = new BottomSheetOption();
        refreshBottomSheetOption.setIcon(getContext(), R.string.fa_redo_alt);
        refreshBottomSheetOption.setLabel(getContext(), R.string.common_reload_page);
        refreshBottomSheetOption.setOnClickListener(v -> {
            webView.reload();
            genericBottomSheet.dismiss();
        });

        BottomSheetOption shareBottomSheetOption = new BottomSheetOption();
        shareBottomSheetOption.setIcon(getContext(), R.string.fa_share);
        shareBottomSheetOption.setLabel(getContext(), R.string.common_share);
        shareBottomSheetOption.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            // The chooser is titled with the current page title, and the shared text is the
            // current address, not the starting one.
            startActivity(Intent.createChooser(intent, webView.getTitle()));
            genericBottomSheet.dismiss();
        });


        BottomSheetOption copyLinkBottomSheetOption = new BottomSheetOption();
        copyLinkBottomSheetOption.setIcon(getContext(), R.string.fa_copy);
        copyLinkBottomSheetOption.setLabel(getContext(), R.string.common_copy_link);
        copyLinkBottomSheetOption.setOnClickListener(v -> {
            ClipboardHelper.copyToClipBoard(getContext(), webView.getUrl());
            genericBottomSheet.dismiss();
        });

        BottomSheetOption openBrowserBottomSheetOption = new BottomSheetOption();
        openBrowserBottomSheetOption.setIcon(getContext(), R.string.fa_external_link_alt);
        openBrowserBottomSheetOption.setLabel(getContext(), R.string.websites_open_in_browser);
        openBrowserBottomSheetOption.setOnClickListener(v -> {
            ActionHelper.openUrlExternal(getContext(), webView.getUrl());
            genericBottomSheet.dismiss();
        });

        BottomSheetOption goHomeBottomSheetOption = new BottomSheetOption();
        goHomeBottomSheetOption.setIcon(getContext(), R.string.fa_home);
        goHomeBottomSheetOption.setLabel(getContext(), R.string.common_go_back_start);
        // Without module preferences this only dismisses the sheet; with them it reloads the
        // module's starting address even if a url argument was shown.
        goHomeBottomSheetOption.setOnClickListener(v -> {
            Module module = this.module;
            if (module != null && module.getPreferences() != null) {
                webView.loadUrl(module.getPreferences().getUrl());
            }
            genericBottomSheet.dismiss();
        });

        // Reload always comes first and go-home always comes last, with the optional external
        // actions in between.
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(refreshBottomSheetOption);

        Module module = this.module;
        if (module != null && module.getPreferences() != null && !module.getPreferences().hideUrlExternal()) {
            options.add(shareBottomSheetOption);
            options.add(copyLinkBottomSheetOption);
            options.add(openBrowserBottomSheetOption);
        }
        options.add(goHomeBottomSheetOption);

        genericBottomSheet.setBottomSheetOptions(options);
        genericBottomSheet.show();
    }

    /**
     * Opens the address outside the app and then leaves this screen, but only under several
     * conditions. There must be a module, a non-empty menu list and a navigation controller whose
     * current destination sits inside a graph. The module must also not be the first menu module.
     * Otherwise nothing happens here and only the placeholder remains.
     */
    private void openUrlExternal() {
        List<Module> modules = DataController.getInstance().getMenuModules();
        NavController navController = NavigationHelper.getNavController(getContext());
        if (module != null && modules != null && !modules.isEmpty() && navController != null && navController.getCurrentDestination() != null && navController.getCurrentDestination().getParent() != null && !StringHelper.equalsIgnoreCase(modules.get(0).get_id(), module.get_id())) {
            // open url
            if (module != null && url == null) {
                ActionHelper.openUrlExternal(getContext(), module.getPreferences().getUrl());
            } else if (url != null) {
                ActionHelper.openUrlExternal(getContext(), url);
            }

            // handle proper navigation
            // check to make sure we don't get stuck in a loop
            if (navController.getCurrentDestination().getParent().getStartDestination() == navController.getCurrentDestination().getId()) {
                return;
            }

            NavigationHelper.navigateUp(getContext());
        }

    }
}
