/*
 * Adds pull-to-refresh around the base container's content. A swipe calls onRefresh, which puts
 * the widget into its loading state and then forwards the event to an optional listener. The
 * constructor inflates a second layout after the base one, and addView routing nests it inside the
 * base container's inner children. Child views added later therefore end up in this layout's own
 * children container.
 */
package nl.alvinor.socie.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.VerticalScrollSwipeRefreshLayout;

public class SocieRefreshContainerWidget extends SocieBaseContainerWidget {

    private VerticalScrollSwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * This field is separate from the base class's private field of the same name and points into
     * the refresh layout.
     */
    private LinearLayout children;

    public SocieRefreshContainerWidget(Context context) {
        this(context, null);
    }

    public SocieRefreshContainerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This class's children is still null at this point, so addView defers to the base class,
        // which places the refresh layout inside the base inner container.
        inflate(getContext(), R.layout.container_socie_refresh, this);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        children = findViewById(R.id.children_container);
    }

    @Override
    public void init() {
        super.init();

        initSwipeRefresh(swipeRefreshLayout);
    }

    public void initSwipeRefresh(SwipeRefreshLayout swipe_refresh_layout) {
        swipe_refresh_layout.setEnabled(true);
        swipe_refresh_layout.setOnRefreshListener(this::onRefresh);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void onRefresh() {
        // Hides the content and shows the base loading animation before the listener runs; the
        // swipe spinner is driven separately through setRefreshing.
        setLoading(true);

        if (onRefreshListener != null)
            onRefreshListener.onRefresh();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (children == null)
            super.addView(child, index, params);
        else {
            Log.d("TESTTEST", "addView: has ben called" + child);
            // Index and params are passed on to the inner children container.
            children.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
