/*
 * Base view for one section of an overview list, holding a title, a RecyclerView and a show-all
 * button inflated from one layout. The list gets a VerticalLayoutManager, a divider and a view
 * pool passed in by the caller, so several sections can share recycled views. Subclasses attach
 * their own adapter after this constructor and pass their response through setWidget, which stores
 * it and shows its title; the show-all button then uses the stored module id.
 */
package nl.alvinor.socie.module.overview.widgets.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.model.modules.overview.OverviewWidgetResponse;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public abstract class OverviewWidget extends FrameLayout {

    protected final TextView titleTextView;

    protected final RecyclerView recyclerView;

    protected final TextView showAllButton;

    /**
     * Set by setWidget; updateTitle and onShowButtonClick both read it, so setWidget must have run
     * before either.
     */
    private OverviewWidgetResponse widget;

    protected OverviewWidget(@NonNull Context context, RecyclerView.RecycledViewPool sharedRecyclerViewPool) {
        super(context);

        inflate(context, R.layout.overview_widget, this);

        titleTextView = findViewById(R.id.title_text_view);
        recyclerView = findViewById(R.id.recycler_view);
        showAllButton = findViewById(R.id.show_all_button);

        setupRecyclerView(sharedRecyclerViewPool);

        // The method reference dispatches virtually, so a subclass that overrides
        // onShowButtonClick gets the clicks instead of this default.
        showAllButton.setOnClickListener(this::onShowButtonClick);
    }

    private void setupRecyclerView(RecyclerView.RecycledViewPool sharedRecyclerViewPool) {
        VerticalLayoutManager layoutManager = new VerticalLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setRecycledViewPool(sharedRecyclerViewPool);
    }

    /**
     * Subclass overloads call this first; it replaces the stored response and rewrites the title,
     * so anything a subclass writes to titleTextView must come after the call.
     */
    @CallSuper
    protected void setWidget(OverviewWidgetResponse widget) {
        this.widget = widget;

        updateContents();
    }

    private void updateContents() {
        updateTitle();
    }

    private void updateTitle() {
        String title = widget.title;
        titleTextView.setText(title);
    }

    public void onShowButtonClick(View view) {
        Activity activity = Util.getActivityByContext(getContext());
        // instanceof is false for a null result too, so outside a MainActivity the click does
        // nothing.
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.openModule(widget.module_id);
        }
    }
}
