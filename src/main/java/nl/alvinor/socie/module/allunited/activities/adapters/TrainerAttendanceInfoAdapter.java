/*
 * Shows one AttendanceTrainerInfoView per attendance, all rendered in a single shared
 * TrainerInfoType. Taps are reported through an AttendantClickListener that receives the tapped
 * attendance.
 */
package nl.alvinor.socie.module.allunited.activities.adapters;

import android.view.ViewGroup;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.constants.TrainerInfoType;
import nl.alvinor.socie.module.allunited.activities.detail.AttendanceTrainerInfoView;
import nl.alvinor.socie.module.allunited.activities.listeners.AttendantClickListener;

public class TrainerAttendanceInfoAdapter extends CustomRecycleAdapter<AllUnitedActivityAttendance> {

    private AttendantClickListener clickListener;
    /**
     * Applies to every row and stays INFO until setViewType is called.
     */
    private TrainerInfoType viewType = TrainerInfoType.INFO;

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetViewHolder<>(new AttendanceTrainerInfoView(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        AttendanceTrainerInfoView infoView = (AttendanceTrainerInfoView) holder.getWidget();
        infoView.setViewType(viewType);
        infoView.setAttendance(getContent(position));
        // The click looks up the position this holder was bound with, and clickListener must be
        // set before any row is tapped.
        holder.getWidget().setOnClickListener(v -> clickListener.onClick(getContent(position)));
    }

    public void setClickListener(AttendantClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only rows bound after this call pick up the new type, because nothing here asks rows already
     * on screen to rebind.
     */
    public void setViewType(TrainerInfoType viewType) {
        this.viewType = viewType;
    }
}
