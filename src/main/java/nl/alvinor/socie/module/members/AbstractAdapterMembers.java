package nl.alvinor.socie.module.members;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.viewholders.EmptyViewHolder;

/**
 * Base for the fast-scroll lists of the members module. Subclasses fill items with their rows; a
 * String item is a section label, shown as a header row and picked up by the sticky header
 * through getItemAt.
 */
public abstract class AbstractAdapterMembers extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter, FastScrollRecyclerView.MeasurableAdapter<RecyclerView.ViewHolder> {

    /**
     * Subclasses must use other values; 0 is the fallback type for unknown items.
     */
    public static final int VIEW_TYPE_SECTION = 1;

    /**
     * An estimate for the fast scroller's position; the header wraps its content, so its real
     * height can differ.
     */
    private static final int VIEW_TYPE_SECTION_HEIGHT = 100;

    protected final List<Object> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SECTION) {
            WidgetTextHeader widget = new WidgetTextHeader(parent.getContext());
            widget.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.white));
            widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new WidgetTextHeaderViewHolder(widget);
        }

        // Unknown view types get an empty row instead of failing.
        return new EmptyViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        // A holder and item of different kinds bind nothing.
        if (holder instanceof WidgetTextHeaderViewHolder && item instanceof String) {
            ((WidgetTextHeaderViewHolder) holder).widget.setText((String) item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position, such as NO_POSITION, gets the fallback type.
        if (position >= 0 && items.get(position) instanceof String) {
            return VIEW_TYPE_SECTION;
        }
        return 0;
    }

    /**
     * The nearest item of the given class at or above the position, e.g. the section label of the
     * row at the top of the list; null when there is none.
     */
    public <T> T getItemAt(int position, Class<T> itemClass) {
        // A position past the end starts from the last item; an empty list or a negative position
        // returns null.
        for (int i = Math.min(position, items.size() - 1); i >= 0; i--) {
            Object item = items.get(i);
            if (itemClass.isInstance(item)) {
                return itemClass.cast(item);
            }
        }
        return null;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Object item = items.get(position);

        if (item instanceof String) {
            return (String) item;
        }
        return "";
    }

    @Override
    public int getViewTypeHeight(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int viewType) {
        if (viewType == VIEW_TYPE_SECTION) {
            return VIEW_TYPE_SECTION_HEIGHT;
        }
        // 0 for types this class does not know; subclasses add their own heights.
        return 0;
    }
}
