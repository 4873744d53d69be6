/*
 * Feeds a RecyclerView from a copied list of birthdays. setBirthdays replaces the list and the
 * context, getItemViewType picks the header type only for position 0, and onBindViewHolder maps
 * every later position back to the list by subtracting one. The header text is read from
 * DataController each time the header is bound rather than stored, so it shows the module as
 * cached at that moment. Birthday rows exist only once setBirthdays has supplied birthdays, and
 * that same call sets the context they are built with.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Birthday;
import nl.alvinor.socie.module.members.WidgetTextHeader;

/**
 * Birthdays of a module: a header with the module's name at position 0, then one large-style
 * BirthdayWidget per birthday, so a birthday's position is its index plus one.
 */
public class BirthdaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types are only compared with each other, so any two distinct values work.
     */
    private static final int HEADER_VIEW_TYPE = 1;
    private static final int BIRTHDAY_VIEW_TYPE = 2;

    private final String moduleId;
    private final List<Birthday> birthdays = new ArrayList<>();

    private Context context;

    public BirthdaysAdapter(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * The context is kept to build the rows.
     */
    public void setBirthdays(Context context, List<Birthday> birthdays) {
        this.context = context;
        // The caller's list is copied into this one, so later changes to the caller's list don't
        // reach the adapter until setBirthdays is called again.
        this.birthdays.clear();
        this.birthdays.addAll(birthdays);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == HEADER_VIEW_TYPE) {
            holder = new HeaderViewHolder(new WidgetTextHeader(parent.getContext()));
        } else {
            // Uses the context stored by setBirthdays, not the parent's context; a birthday row
            // can only be requested after that call, so the context is set by then.
            holder = new BirthdayViewHolder(new BirthdayWidget(context, moduleId));
        }

        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // A module missing from DataController leaves the header with null text rather than
            // failing.
            Module module = DataController.getInstance().getModule(moduleId);
            ((HeaderViewHolder) holder).header.setText(module != null ? module.getName() : null);
        } else if (holder instanceof BirthdayViewHolder) {
            BirthdayWidget widget = ((BirthdayViewHolder) holder).widget;
            widget.isLargeWidget(true);
            // Position 1 is the first birthday, at index 0; e.g. 3 birthdays give getItemCount 4,
            // and positions 1 to 3 read indexes 0 to 2.
            widget.setBirthday(birthdays.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        return birthdays.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW_TYPE : BIRTHDAY_VIEW_TYPE;
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final WidgetTextHeader header;

        private HeaderViewHolder(WidgetTextHeader header) {
            super(header);
            this.header = header;
        }
    }

    private static final class BirthdayViewHolder extends RecyclerView.ViewHolder {
        private final BirthdayWidget widget;

        private BirthdayViewHolder(BirthdayWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
