/*
 * A holder whose item view is a new blank View made from the given Context.
 */
package nl.alvinor.socie.adapter.viewholders;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(Context context) {
        super(new View(context));
    }

}
