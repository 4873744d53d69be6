package nl.alvinor.socie.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.widget.sheet.WidgetBottomSheetOption;

/**
 * The option rows of a GenericBottomSheet, in a light or a dark style.
 */
public class AdapterBottomSheetGeneric extends RecyclerView.Adapter<WidgetViewHolder> {

    /**
     * A copy, so later changes to the caller's list do not reach the rows until it is set again.
     */
    private final List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
    private boolean isDarkTheme;

    public void setBottomSheetOptions(List<BottomSheetOption> bottomSheetOptions) {
        this.bottomSheetOptions.clear();
        this.bottomSheetOptions.addAll(bottomSheetOptions);
        notifyDataSetChanged();
    }

    /**
     * Rows drawn after this get white labels for the dark sheet.
     */
    public void enableDarkTheme() {
        // There is no way back: once set, every bind makes the widget dark. Notifying rebinds the
        // rows already shown.
        isDarkTheme = true;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is a full-width option widget, so the cast in onBindViewHolder holds.
        return new WidgetViewHolder<>(new WidgetBottomSheetOption(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        WidgetBottomSheetOption widget = (WidgetBottomSheetOption) holder.getWidget();

        // The dark label colour goes first, so an option's own label colour still wins.
        if (isDarkTheme) {
            widget.enableDarkTheme();
        }
        widget.setBottomSheetOption(bottomSheetOptions.get(position));
    }

    @Override
    public int getItemCount() {
        return bottomSheetOptions.size();
    }
}
