/*
 * Shows each LocationItemObject as a WidgetLocation row in a RecyclerView. setLocations hands the
 * list to the CustomRecycleAdapter base, and each bind passes the row's item together with the
 * listener set through setOnLocationWidgetClickListener.
 */
package nl.alvinor.socie.module.locations;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.widget.WidgetLocation;

public class LocationsAdapter extends CustomRecycleAdapter<LocationItemObject> {

    private WidgetLocation.OnLocationWidgetClickListener onLocationWidgetClickListener;

    public void setLocations(List<LocationItemObject> locations) {
        setContent(locations);
    }

    public void setOnLocationWidgetClickListener(WidgetLocation.OnLocationWidgetClickListener onLocationWidgetClickListener) {
        this.onLocationWidgetClickListener = onLocationWidgetClickListener;
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one row kind, so viewType is ignored; each holder wraps a new full-width
        // WidgetLocation of content height.
        return new WidgetViewHolder<>(new WidgetLocation(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The listener is read at bind time and may still be null if it has not been set yet.
     */
    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        ((WidgetLocation) holder.getWidget()).setLocation(getContent(position), onLocationWidgetClickListener);
    }
}
