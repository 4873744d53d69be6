/*
 * Shows a shift's volunteers in a RecyclerView, one full-width WidgetVolunteer per entry.
 * setVolunteers copies the given list into the adapter's own ArrayList and refreshes everything.
 * Each bind pushes the module id, the shift and that volunteer into the widget. The list is
 * protected so subclasses such as AdapterGroupVolunteers can read it.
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
import nl.alvinor.socie.module.allunited_shifts.widgets.WidgetVolunteer;

public class AdapterVolunteers extends RecyclerView.Adapter<WidgetViewHolder> {

    protected ArrayList<AllUnitedShiftVolunteer> volunteers = new ArrayList<>();
    private boolean showReleased = false;
    private String moduleId;
    private AllUnitedShift allUnitedShift;

    public AdapterVolunteers(String moduleId, AllUnitedShift allUnitedShift) {
        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;
    }

    public void setVolunteers(List<AllUnitedShiftVolunteer> volunteers) {
        this.volunteers.clear();
        // Copying keeps later changes to the caller's list out of the adapter. A null list makes
        // addAll throw after the old entries have already been cleared.
        this.volunteers.addAll(volunteers);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        WidgetVolunteer widgetVolunteer = new WidgetVolunteer(parent.getContext());
        // showReleased is read only here, so setShowReleased must be called before holders are
        // created for it to affect them.
        widgetVolunteer.setShowReleased(showReleased);
        return new WidgetViewHolder<>(widgetVolunteer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        AllUnitedShiftVolunteer volunteer = volunteers.get(position);
        WidgetVolunteer widgetVolunteer = (WidgetVolunteer) holder.getWidget();
        widgetVolunteer.updateContents(moduleId, allUnitedShift, volunteer);
    }

    @Override
    public int getItemCount() {
        return volunteers.size();
    }

    public void setShowReleased(boolean showReleased) {
        this.showReleased = showReleased;
    }
}
