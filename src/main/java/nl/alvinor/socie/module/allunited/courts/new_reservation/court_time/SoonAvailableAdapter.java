/*
 * Adapter for a list of soon-available court slots headed by a fixed caption. Position 0 is always
 * the caption text view, and later positions map to the slot list shifted by one, so the list has
 * one row more than there are slots. Selections go to the listener that is handed to each slot
 * view when it is created.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;

public class SoonAvailableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType: one for the caption row and one for the slot
     * rows.
     */
    private static final int TEXT_VIEW_TYPE = 1;
    private static final int SLOT_KEY_VIEW_TYPE = 2;

    private final List<TennisCourtSlotKey> slotKeys = new ArrayList<>();
    /**
     * Handed to slot views only when they are created, so it must be set before the list lays out;
     * views already made keep the old listener.
     */
    private SoonAvailableSlotKeyView.OnSelectListener onSelectListener;

    public void setSlotKeys(Collection<TennisCourtSlotKey> soonAvailable) {
        this.slotKeys.clear();
        this.slotKeys.addAll(soonAvailable);
        // Full refresh; with an empty collection only the caption row remains.
        notifyDataSetChanged();
    }

    public void setOnSelectListener(SoonAvailableSlotKeyView.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == TEXT_VIEW_TYPE) {
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);
            TextView textView = new TextView(context);
            textView.setPadding(spacing, spacing, spacing, 0);
            textView.setText(R.string.tennis_court_reservation_soon_available);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            return new TextViewHolder(textView);
        } else {
            SoonAvailableSlotKeyView soonAvailableSlotKeyView = new SoonAvailableSlotKeyView(context);
            soonAvailableSlotKeyView.setOnSelectListener(onSelectListener);
            return new SlotKeyViewHolder(soonAvailableSlotKeyView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SlotKeyViewHolder) {
            // Shifted by one for the caption: position 1 shows slot 0 and position 3 shows slot 2.
            // The caption holder needs no binding.
            TennisCourtSlotKey slotKey = slotKeys.get(position - 1);
            ((SlotKeyViewHolder) holder).slotKeyView.setSlotKey(slotKey);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the caption, so three slots give four rows and no slots give one.
        return slotKeys.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TEXT_VIEW_TYPE;
        } else {
            return SLOT_KEY_VIEW_TYPE;
        }
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {

        private TextViewHolder(@NonNull TextView itemView) {
            super(itemView);
        }
    }

    private static final class SlotKeyViewHolder extends RecyclerView.ViewHolder {
        private final SoonAvailableSlotKeyView slotKeyView;

        private SlotKeyViewHolder(@NonNull SoonAvailableSlotKeyView itemView) {
            super(itemView);
            this.slotKeyView = itemView;
        }
    }
}
