package nl.alvinor.socie.module.groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

/**
 * Base for a moment feed with a trailing loading row; subclasses supply moment rows and use
 * MOMENT_VIEW_TYPE to tell them apart from the loading row.
 */
public abstract class GroupsMomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int LIMIT_MOMENTS_PER_REQUEST = 10;

    private static final int LOADING_VIEW_TYPE = 2;
    protected static final int MOMENT_VIEW_TYPE = 1;

    private final List<Moment> moments;

    private boolean showEndLoadingView;

    public GroupsMomentsAdapter() {
        super();

        moments = new ArrayList<>();
        showEndLoadingView = true;
    }

    protected Moment getMoment(int position) {
        return moments.get(position);
    }

    /**
     * Set a new set of moments, or add the newer ones above the current moments.
     *
     * @return true when newer moments were added above the existing ones, false when the moments were replaced.
     */
    public boolean setMoments(List<Moment> moments) {
        // Index 0 is skipped, so a list whose first item equals the current first is treated as a
        // full replace, not an insert of zero items.
        int startIndex = 1;

        if (!this.moments.isEmpty()) {
            //there can already be moments
            //if newer moments are already there, pass the older,
            //end when we have reached the previous first item
            Moment previousFirst = this.moments.get(0);
            for (int i = startIndex; i < moments.size(); i++) {
                Moment moment = moments.get(i);

                if (moment == null || moment.get_id() == null) {
                    continue;
                }

                // Everything before the match is newer than what is shown; with duplicate ids,
                // only the first match counts.
                if (moment.get_id().equalsIgnoreCase(previousFirst.get_id())) {
                    //add all the newer moments above the existing ones
                    List<Moment> newModulesOnly = moments.subList(0, i);
                    addToStart(newModulesOnly);

                    return true;
                }
            }

            //previous first moment not found in the new moments, drop any current moments
        }

        //else: first request, or refresh with same moments, clear and add all
        this.moments.clear();//remove any current moments (important when refreshing)
        this.moments.addAll(moments);
        // A full page hints that more moments may exist, so the loading row stays; a short page
        // ends paging.
        showEndLoadingView = moments.size() >= LIMIT_MOMENTS_PER_REQUEST;
        notifyDataSetChanged();

        return false;
    }

    private void addToStart(Collection<Moment> moments) {
        this.moments.addAll(0, moments);
        // Subclasses put their own rows (a header, an advertisement) among the moments, so the
        // adapter position of the first moment is not known here and the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void addMoments(Collection<Moment> moments) {
        // An empty page only hides the loading row.
        if (moments.size() == 0) {
            showEndLoadingView = false;
            notifyDataSetChanged();
        } else if (moments.size() < LIMIT_MOMENTS_PER_REQUEST) {
            this.moments.addAll(moments);
            showEndLoadingView = false;
            notifyDataSetChanged();
        } else {
            this.moments.addAll(moments);
            // Start is counted from the total item count, leaving out the loading row below the
            // new moments while it is shown.
            notifyItemRangeInserted(getItemCount() - moments.size() - (showEndLoadingView ? 1 : 0), moments.size());
        }
    }

    public void removeMoment(String momentId) {
        for (int i = 0; i < moments.size(); i++) {
            Moment moment = moments.get(i);

            if (moment == null || moment.get_id() == null) {
                continue;
            }

            // Ids match case-insensitively; only the first matching moment is removed.
            if (moment.get_id().equalsIgnoreCase(momentId)) {
                moments.remove(i);
                notifyDataSetChanged();

                return;
            }
        }
    }

    public int getMomentCount() {
        return moments.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets a loading view here; subclasses must override this to build moment
        // rows.
        ActivitiesLoadingView view = new ActivitiesLoadingView(parent.getContext());

        return new LoadingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        int itemCount = moments.size();

        // The loading row is never shown on an empty list, even while showEndLoadingView is true.
        if (showEndLoadingView && !moments.isEmpty()) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < moments.size()) {
            return MOMENT_VIEW_TYPE;
        } else {
            return LOADING_VIEW_TYPE;
        }
    }

    private static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        private LoadingViewHolder(ActivitiesLoadingView loadingView) {
            super(loadingView);
        }
    }
}
