/*
 * Wraps child views in an inner container and switches between that content, a loading animation
 * and a no-results view. The constructor inflates a fixed layout and looks up those three views.
 * After that, addView sends every added view, XML children included, into the inner container. On
 * the first onFinishInflate, init sets the default no-results text and puts the widget in the
 * loading state, so callers must call setLoading(false) to reveal the content.
 */
package nl.alvinor.socie.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.base.interfaces.SocieBaseWidget;
import nl.alvinor.socie.widget.base.interfaces.SocieBaseWidgetInitializers;

public class SocieBaseContainerWidget extends LinearLayout implements SocieBaseWidgetInitializers, SocieBaseWidget {

    /**
     * Guards init so that it runs only on the first onFinishInflate call.
     */
    private boolean hasInit = false;
    private LinearLayout children;
    private NoResultsView noResultsView;
    private LottieAnimationView loadingAnimation;

    public SocieBaseContainerWidget(Context context) {
        this(context, null);
    }

    public SocieBaseContainerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // children is still null while this inflate runs, so the layout's own views go through
        // addView straight into the LinearLayout itself rather than into the inner container.
        inflate(context, R.layout.container_socie_base, this);

        children = findViewById(R.id.base_children_container);
        noResultsView = findViewById(R.id.no_results_view);
        loadingAnimation = findViewById(R.id.loading_animation_view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!hasInit) {
            init();
            hasInit = true;
        }
    }

    @Override
    public void init() {
        // Each initializer runs only when its view is non-null.
        if (noResultsView != null)
            initNoResultsView(noResultsView);
        if (loadingAnimation != null)
            initLoadingView(loadingAnimation);
    }

    @Override
    public void initNoResultsView(NoResultsView no_results) {
        no_results.setText(getResources().getString(R.string.common_status_no_results));
    }

    @Override
    public void initLoadingView(LottieAnimationView loading) {
        Log.d("TESTTEST", "initLoadingView: ");
        setLoading(true);
    }

    @Override
    public void setLoading(boolean loading) {
        // Only a true flag with a non-null animation view hides the content and shows the
        // animation; every other call shows the content and hides the animation.
        if (loading && loadingAnimation != null) {
            children.setVisibility(GONE);
            loadingAnimation.setVisibility(VISIBLE);
        } else {
            loadingAnimation.setVisibility(GONE);
            children.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setNoResultsVisible(boolean visible) {
        if (visible && noResultsView != null)
            noResultsView.setVisibility(VISIBLE);
        else
            noResultsView.setVisibility(GONE);
    }

    @Override
    public void setNoResults(String str) {
        // The view is hidden first so that a null or empty string leaves it hidden:
        // setNoResults("") ends hidden, while setNoResults("None") sets that text and shows it.
        setNoResultsVisible(false);

        if (str != null && !str.isEmpty() && noResultsView != null) {
            noResultsView.setText(str);
            setNoResultsVisible(true);
        }
    }

    @Override
    public void setNoResults(int resId) {
        // Resolves the string resource and then applies the same empty-text rules as the String
        // overload.
        setNoResults(getResources().getString(resId));
    }

    public void setNoResultsImage(int resId) {
        getNoResultsView().setImageResource(resId);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Once the constructor has set children, added views land inside the inner container at
        // the given index instead of beside it.
        if (children == null)
            super.addView(child, index, params);
        else
            children.addView(child, index, params);
    }

    public void setChildViewsVisible(boolean visible) {
        children.setVisibility(visible ? VISIBLE : GONE);
    }

    public NoResultsView getNoResultsView() {
        return noResultsView;
    }

    public LottieAnimationView getLoadingAnimation() {
        return loadingAnimation;
    }
}
