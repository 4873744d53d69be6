/*
 * Lists a shift's volunteers as compact WidgetVolunteerSmall items sized to wrap their content.
 * The shift is set separately through setAllUnitedShift, and the list through setVolunteers, which
 * copies it and refreshes the whole view. Both are read at bind time, so a shift set later applies
 * on the next bind.
 */
package nl.alvinor.socie.module.allunited_shifts.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.widgets.WidgetVolunteerSmall;

public class AdapterVolunteersSmall extends RecyclerView.Adapter<WidgetViewHolder> {

    protected ArrayList<AllUnitedShiftVolunteer> volunteers = new ArrayList<>();
    private AllUnitedShift allUnitedShift;

    public AdapterVolunteersSmall() {
    }

    public void setAllUnitedShift(AllUnitedShift allUnitedShift) {
        this.allUnitedShift = allUnitedShift;
    }

    public void setVolunteers(List<AllUnitedShiftVolunteer> volunteers) {
        this.volunteers.clear();
        this.volunteers.addAll(volunteers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WidgetViewHolder<>(new WidgetVolunteerSmall(parent.getContext()), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        // The entry is read before the widget check, so the position must lie within the list even
        // for holders that are skipped.
        AllUnitedShiftVolunteer volunteer = volunteers.get(position);
        // A holder whose widget is not a WidgetVolunteerSmall is left as it was.
        if (holder.getWidget() instanceof WidgetVolunteerSmall) {
            WidgetVolunteerSmall widgetVolunteerSmall = (WidgetVolunteerSmall) holder.getWidget();
            widgetVolunteerSmall.updateContents(allUnitedShift, volunteer);
        }
    }

    @Override
    public int getItemCount() {
        return volunteers.size();
    }
}
