/*
 * Combines a header title and subtitle, a GenericListWidget and a footer button from one inflated
 * layout. Default texts, visibility and the footer click handling are applied by init exactly
 * once. That happens on the first attach, or earlier when a header or footer setter or getter is
 * called first. Values set before attach therefore survive. Subclasses customise the widget by
 * overriding initHeader, initList, initBottomButton or onBottomButtonClick. setAdapter, setLoading
 * and the list getters skip this step, since the list widget runs its own one-time setup.
 */
package nl.alvinor.socie.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;

public class ContainerListWidget extends LinearLayout {
    private boolean hasInitialized = false;

    private TextView titleText;
    private TextView subTitleText;
    private GenericListWidget genericListWidget;
    private Button allTargetsBtn;

    public ContainerListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.container_header_list_widget, this);

        titleText = findViewById(R.id.header_title);
        subTitleText = findViewById(R.id.header_subtitle);
        genericListWidget = findViewById(R.id.generic_list_widget);
        allTargetsBtn = findViewById(R.id.footer_button);
    }

    public ContainerListWidget(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureInitialized();
    }

    private void ensureInitialized() {
        if (!hasInitialized) {
            // The flag is set before init runs because initBottomButton calls
            // setBottomButtonClickListener, which calls ensureInitialized again. With the flag
            // already true, that nested call returns at once instead of recursing without end.
            hasInitialized = true;

            init();
        }
    }

    /**
     * Runs only once, on the first attach or before the first setter or getter call, so values set
     * through those are not overwritten by these defaults.
     */
    public void init() {
        initHeader(titleText, subTitleText);
        initList(genericListWidget);
        initBottomButton(allTargetsBtn);
    }

    public void initHeader(TextView titleText, TextView subtitleText) {
        titleText.setText(R.string.common_results);
        // The subtitle starts hidden. setSubTitleText only changes its text, so callers must also
        // make it visible through getSubTitleText.
        subtitleText.setVisibility(View.GONE);
    }

    // nothing by default
    public void initList(GenericListWidget listWidget) {

    }

    public void initBottomButton(Button bottomButton) {
        bottomButton.setVisibility(View.VISIBLE);

        // Clicks are routed to onBottomButtonClick, so a subclass that overrides it gets them
        // without registering a listener. A later setBottomButtonClickListener call replaces this
        // routing.
        setBottomButtonClickListener(this::onBottomButtonClick);
    }

    // nothing by default
    protected void onBottomButtonClick(View view) {

    }

    /**
     * Helper methods
     */

    /* --- layout setters --- */
    public void setTitleText(String title) {
        ensureInitialized();
        // For example, setTitleText("Members") before attach first runs init, which sets
        // common_results, and then writes "Members". On attach init does not run again, so
        // "Members" stays.
        this.titleText.setText(title);
    }

    public void setTitleText(int resId) {
        ensureInitialized();
        this.titleText.setText(resId);
    }

    public void setSubTitleText(String title) {
        ensureInitialized();
        this.subTitleText.setText(title);
    }

    public void setSubTitleText(int resId) {
        ensureInitialized();
        this.subTitleText.setText(resId);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // There is no ensureInitialized call here. The list's own defaults are applied by
        // GenericListWidget itself.
        this.genericListWidget.setAdapter(adapter);
    }

    public void setBottomButtonVisible(boolean visible) {
        ensureInitialized();
        this.allTargetsBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomButtonClickListener(OnClickListener onClickListener) {
        ensureInitialized();
        this.allTargetsBtn.setOnClickListener(onClickListener);
    }

    public void setLoading(boolean show) {
        this.genericListWidget.setLoading(show);
    }

    /* --- getters ---*/
    public GenericListWidget getListWidget() {
        return genericListWidget;
    }

    public TextView getTitleText() {
        ensureInitialized();
        return titleText;
    }

    public TextView getSubTitleText() {
        ensureInitialized();
        return subTitleText;
    }

    public GenericListWidget getGenericListWidget() {
        return genericListWidget;
    }

    public Button getAllTargetsBtn() {
        ensureInitialized();
        return allTargetsBtn;
    }
}
