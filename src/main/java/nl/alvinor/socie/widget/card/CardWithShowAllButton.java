/*
 * Card with a title, a vertical list of generic items and a fixed "show all" row. The constructor
 * creates the adapter, styles the show-all row and attaches the adapter to the list.
 * setListContent later hands new items to that same adapter, and setOnCLickListener wires the
 * show-all row.
 */
package nl.alvinor.socie.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGenericListItem;
import nl.alvinor.socie.fragment.base.interfaces.RecycleViewInitializer;
import nl.alvinor.socie.model.base.GenericListItem;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.list.item.GenericListItemWidget;

public class CardWithShowAllButton extends FrameLayout implements RecycleViewInitializer {

    private final TextView cardTitle;
    private final RecyclerView recyclerView;
    private final GenericListItemWidget showAllItem;
    private View.OnClickListener onClickListener;
    private AdapterGenericListItem adapterGenericListItem;

    public CardWithShowAllButton(Context context) {
        this(context, null);
    }

    public CardWithShowAllButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.card_with_show_all_button, this);

        cardTitle = findViewById(R.id.card_title);
        recyclerView = findViewById(R.id.recycler_view);
        showAllItem = findViewById(R.id.show_all_button);
        // The adapter must exist before initRecycleView attaches it.
        adapterGenericListItem = new AdapterGenericListItem();

        // setupButton runs while onClickListener is still null, so here it only styles the row;
        // clicks are wired by setOnCLickListener.
        setupButton();
        initRecycleView(recyclerView);
    }

    public void setCardTitle(int title) {
        cardTitle.setText(title);
    }

    public void setListContent(List<GenericListItem> content) {
        adapterGenericListItem.setContent(content);
    }

    @Override
    public void initRecycleView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapterGenericListItem);
        // Each call adds another divider decoration, so this runs once, from the constructor.
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
    }

    private void setupButton() {
        showAllItem.setTitle(R.string.common_show_all);
        showAllItem.isClickableItem(true);
        showAllItem.setRightIcon(R.string.fa_chevron_right);
        showAllItem.hideIconViewGroup();
        if (onClickListener != null) {
            showAllItem.setOnClickListener(onClickListener);
        }
    }

    /**
     * Differs in case from View.setOnClickListener, so it does not override it: the listener goes
     * only to the show-all row, not to the card.
     */
    public void setOnCLickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        showAllItem.setOnClickListener(onClickListener);
    }
}
