/*
 * Wraps an already built view as a holder with no extra state.
 */
package nl.alvinor.socie.adapter.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DefaultViewHolder extends RecyclerView.ViewHolder {

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }

}
