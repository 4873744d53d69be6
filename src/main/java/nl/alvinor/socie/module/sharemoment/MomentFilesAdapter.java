/*
 * Feeds a list of MomentFile entries to a RecyclerView, with one MomentFileView per row, and
 * rebinds everything when the list is replaced.
 */
package nl.alvinor.socie.module.sharemoment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.images_files.MomentFile;

public class MomentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<MomentFile> documents = new ArrayList<>();

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's
     * collection do not reach the adapter; a full refresh follows.
     */
    public void setDocuments(Collection<MomentFile> documents) {
        this.documents.clear();
        this.documents.addAll(documents);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows wrap their content in both directions, and all rows share a single view type.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MomentFileView view = new MomentFileView(parent.getContext());
        view.setLayoutParams(layoutParams);
        return new MomentFileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter only creates MomentFileViewHolder, so this check passes for each holder it
        // creates.
        if (holder instanceof MomentFileViewHolder) {
            MomentFile file = documents.get(position);

            MomentFileViewHolder momentFileViewHolder = (MomentFileViewHolder) holder;
            momentFileViewHolder.view.setMomentFile(file);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    private static final class MomentFileViewHolder extends RecyclerView.ViewHolder {

        private final MomentFileView view;

        private MomentFileViewHolder(@NonNull MomentFileView itemView) {
            super(itemView);
            view = itemView;
        }
    }
}
