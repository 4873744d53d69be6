package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.FragmentWebView;
import nl.alvinor.socie.model.modules.Module;

/**
 * Drives the loading view (layout view_loading) of a screen: a spinner while loading, or an icon
 * with a title, a text and up to two buttons when there is nothing to show. The screen's layout
 * includes the view; when it does not, init adds it to the given root view.
 */
public class LoadingViewHelper {

    private Context context;
    private Module module;

    private View loadingView;
    private ProgressBar progressBar;
    private TextView iconTextView;
    private TextView titleTextView;
    private TextView textView;
    private Button button1;
    private Button button2;

    private boolean isIconHidden;

    public void init(Context context, View rootView, Module module) {
        this.context = context;
        this.module = module;

        loadingView = rootView.findViewById(R.id.loading_view);
        // The root view must contain loading_view or be a ViewGroup; the inflated view is added as
        // its last child.
        if (loadingView == null && rootView instanceof ViewGroup) {
            loadingView = LayoutInflater.from(context).inflate(R.layout.view_loading, (ViewGroup) rootView, false);
            ((ViewGroup) rootView).addView(loadingView);
        }

        progressBar = loadingView.findViewById(R.id.loading_progress_bar);
        iconTextView = loadingView.findViewById(R.id.loading_icon_text_view);
        titleTextView = loadingView.findViewById(R.id.loading_title_text_view);
        textView = loadingView.findViewById(R.id.loading_text_view);
        button1 = loadingView.findViewById(R.id.loading_button_1);
        button2 = loadingView.findViewById(R.id.loading_button_2);

        // Starting state: the default icon is loaded but hidden, and the title and both buttons
        // are hidden.
        iconTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
        setDefaultIcon();
        titleTextView.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
    }

    /**
     * Like init, with the loading view's background in the given colour.
     */
    public void init(Context context, View rootView, Module module, @ColorInt int backgroundColor) {
        init(context, rootView, module);
        // Only valid after init, which sets loadingView.
        loadingView.setBackgroundColor(backgroundColor);
    }

    /**
     * For an activity: the view is looked up in, or added on top of, its content.
     */
    public void init(Activity activity, Module module) {
        // android.R.id.content holds the activity's layout, so an added loading view sits on top
        // of it.
        init(activity, activity.findViewById(android.R.id.content), module);
    }

    /**
     * Shows the spinner only.
     */
    public void loading() {
        // Hides the title and buttons as well, so set them after loading() if noResults should
        // show them.
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        iconTextView.setVisibility(View.GONE);
        titleTextView.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
    }

    /**
     * Shows the icon with the "No results" text instead of the spinner; the title and buttons
     * stay as they were set.
     */
    public void noResults() {
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Respects hideIcon across later calls.
        iconTextView.setVisibility(isIconHidden ? View.GONE : View.VISIBLE);
        // Replaces any text set before; call setText after noResults to show another text.
        setText(R.string.common_status_no_results);
    }

    public void show() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        loadingView.setVisibility(View.GONE);
    }

    public void setTitle(@StringRes int titleRes) {
        titleTextView.setText(titleRes);
        titleTextView.setVisibility(View.VISIBLE);
    }

    public void setText(@StringRes int textRes) {
        setText(context.getString(textRes));
    }

    /**
     * A null or empty text hides the text line.
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * An icon id such as "FAS_f029".
     */
    public void setIcon(String icon) {
        // Undoes a previous hideIcon.
        isIconHidden = false;
        FontAwesomeHelper.getInstance(context).setIconFa(iconTextView, icon);
        // While the spinner shows, the icon stays hidden until noResults.
        if (progressBar.getVisibility() != View.VISIBLE) {
            iconTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hideIcon() {
        isIconHidden = true;
        iconTextView.setVisibility(View.GONE);
    }

    /**
     * A button that opens the given activity.
     */
    public void setButton1(Activity activity, Class<? extends Activity> activityClass, String text) {
        button1.setText(text);
        // Each call replaces the previous click listener.
        button1.setOnClickListener(v -> activity.startActivity(new Intent(activity, activityClass)));
        button1.setVisibility(View.VISIBLE);
    }

    /**
     * A button that lets the web view open its page in the browser.
     */
    public void setButton1WithListener(FragmentWebView fragmentWebView, String text) {
        button1.setText(text);
        button1.setOnClickListener(v -> fragmentWebView.onLoadingViewButtonClicked());
        button1.setVisibility(View.VISIBLE);
    }

    public void setButton2WithListener(@StringRes int textRes, View.OnClickListener onClickListener) {
        button2.setText(textRes);
        button2.setOnClickListener(onClickListener);
        button2.setVisibility(View.VISIBLE);
    }

    /**
     * The module's own icon, or an information icon outside a module.
     */
    private void setDefaultIcon() {
        String icon = module != null && module.getIconFa() != null ? module.getIconFa() : FontAwesomeHelper.FAS_INFO_CIRCLE;
        FontAwesomeHelper.getInstance(context).setIconFa(iconTextView, icon);
        // Hidden until noResults or setIcon shows it.
        iconTextView.setVisibility(View.GONE);
    }
}
