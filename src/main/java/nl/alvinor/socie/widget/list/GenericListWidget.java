/*
 * Wraps a RecyclerView together with a no-results view and a loading animation. The constructor
 * inflates the layout and adds divider decorations read from XML attributes. init, which runs
 * once, hides the loading view and sets a vertical LinearLayoutManager. updateContent pushes a
 * list into a SocieRecycleAdapter, refreshes the view, hides loading and shows the no-results view
 * when there are no items. Layout-manager and loading setters call ensureInitialized first, so
 * init's defaults never overwrite a value set before the first attach.
 */
package nl.alvinor.socie.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.SocieRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.fragment.base.interfaces.LoadingViewInitializer;
import nl.alvinor.socie.fragment.base.interfaces.RecycleViewInitializer;
import nl.alvinor.socie.helper.StyleAttributeHelper;
import nl.alvinor.socie.module.donations.interfaces.Updatable;
import nl.alvinor.socie.widget.LoadingAnimationView;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.list.decorators.SocieDividerSpacerDecoration;

public class GenericListWidget<E> extends ConstraintLayout implements Updatable<List<E>>, LoadingViewInitializer, RecycleViewInitializer {
    protected final ConstraintLayout container;
    protected final RecyclerView recyclerView;
    protected final NoResultsView noResultsView;
    protected final LoadingAnimationView loadingAnimationView;
    private boolean hasInitialized = false;

    public GenericListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        /*
          * --- Inflate layout ---
          */
        inflate(getContext(), R.layout.generic_list_view, this);

        /*
          * --- Find layout elements ---
          */
        this.container = findViewById(R.id.widget_generic_list_container);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.noResultsView = findViewById(R.id.no_results_view);
        this.loadingAnimationView = findViewById(R.id.loading_animation_view);

        // Decorations are added once here, while the layout manager is set once by init.
        setDivider(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onAttachedToWindow can run again after a detach, and the flag keeps init from hiding the
        // loading view or replacing the layout manager that callers set.
        ensureInitialized();
    }

    private void ensureInitialized() {
        if (!hasInitialized) {
            // Setting the flag before calling init makes any nested ensureInitialized call from an
            // overridden init return at once.
            hasInitialized = true;

            init();
        }
    }

    /**
     * Runs only once, on the first attach or before the first layout or loading setter call, so
     * values set through those are not overwritten by these defaults.
     */
    public void init() {
        initLoadingView(loadingAnimationView);
        initRecycleView(recyclerView);
    }

    // hide the loading view by default
    @Override
    public void initLoadingView(LottieAnimationView loadingAnimationView) {
        // The animation stays hidden until setLoading(true) or a subclass's initLoadingView shows
        // it.
        loadingAnimationView.setVisibility(View.GONE);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, a scrolling parent handles the scroll gestures instead of
        // this list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void updateContent(List<E> content) {
        /*
          * Do we have an adapter?
          */
        if (getAdapter() != null) {
            // --- inject new content to the adapter ---
            if (getAdapter() instanceof SocieRecycleAdapter) {
                SocieRecycleAdapter adapter = (SocieRecycleAdapter) getAdapter();
                adapter.setContent(content);
            }

            // --- update the recycle view ---
            getAdapter().notifyDataSetChanged();

            // --- hide loading view indicator ---
            this.loadingAnimationView.setVisibility(View.GONE);

            // --- check if we have any data, if not show no results view ---
            setNoResultsView();
        }
    }

    private void setNoResultsView() {
        // The view is reset to GONE first so that an earlier empty state clears once items arrive.
        // For example, 3 items leave it GONE and 0 items make it VISIBLE. The count comes from the
        // adapter's getItemCount, not from the list size.
        noResultsView.setVisibility(View.GONE);

        if (getAdapter().getItemCount() == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        }
    }

    private void setDivider(Context context, AttributeSet attrs) {
        // When attrs is null, as with code-only construction, no decoration is added at all, even
        // though the attribute defaults turn the divider on.
        if (attrs != null) {
            // get attributes
            StyleAttributeHelper attributeHelper = new StyleAttributeHelper(
                context,
                attrs,
                R.styleable.GenericListWidget
            );

            // Indices 0, 1 and 2 are positions in the R.styleable.GenericListWidget array. Their
            // defaults are divider on, full width on and a spacing_half height.
            boolean dividerEnabled = attributeHelper.getBoolean(0, true);
            boolean spacingFullWidth = attributeHelper.getBoolean(1, true);
            int spacingHeight = attributeHelper.getDimension(2, getResources().getDimension(R.dimen.spacing_half));

            // set divider
            if (dividerEnabled) {
                // Full width uses SocieDividerDecoration, and otherwise
                // SocieDividerSpacerDecoration gets the same spacing height.
                if (spacingFullWidth) {
                    recyclerView.addItemDecoration(new SocieDividerDecoration(getContext(), spacingHeight));
                } else {
                    recyclerView.addItemDecoration(new SocieDividerSpacerDecoration(getContext(), spacingHeight));
                }
            }

            // close the attributes
            attributeHelper.close();
        }
    }

    /**
     * Helper methods
     */

    /* --- layout change --- */

    public void setScrollHorizontal() {
        ensureInitialized();
        // ensureInitialized runs first so that a later first attach cannot replace this horizontal
        // manager with init's vertical default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    public void setScrollVertical() {
        ensureInitialized();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    public void removeAllItemDecoration() {
        // Index 0 is removed until none remain, which also drops the divider added by the
        // constructor.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener listener) {
        recyclerView.addOnItemTouchListener(listener);
    }

    public void addItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * change the look of the Recycler view
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        ensureInitialized();
        recyclerView.setLayoutManager(layoutManager);
    }

    /* --- change adapter --- */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // There is no ensureInitialized call here. The layout manager is still set by init on the
        // first attach or by a layout setter.
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<WidgetViewHolder> getAdapter() {
        return recyclerView.getAdapter();
    }


    /* --- alter no result view --- */
    public void setNoResultsText(String text) {
        noResultsView.setText(text);
    }

    public void setNoResultsText(int resId) {
        // Resolves the string resource and then goes through the String overload.
        setNoResultsText(getResources().getString(resId));
    }

    public void setNoResultsIcon(int fontId, int resId) {
        // The typeface is loaded from the given font resource and applied to the no-results icon.
        noResultsView.setIconTypeface(ResourcesCompat.getFont(getContext(), fontId));
        noResultsView.setIcon(resId);
    }

    public void setNoResultsImage(int resId) {
        noResultsView.setImageResource(resId);
    }

    /* --- loading view setter --- */
    public void setLoading(boolean show) {
        ensureInitialized();
        // For example, setLoading(true) before attach first runs init, which hides the view, and
        // then shows it. The later attach does not run init again, so the view stays visible.
        loadingAnimationView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
