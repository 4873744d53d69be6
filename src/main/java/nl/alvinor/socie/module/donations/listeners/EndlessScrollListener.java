/*
 * Asks for more data when a linear recycler list is scrolled until its last item is fully visible,
 * and reports the adapter's item count to the bottom listener. The layout manager must be a
 * LinearLayoutManager, or the cast throws.
 */
package nl.alvinor.socie.module.donations.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.module.donations.interfaces.OnBottomListListener;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private OnBottomListListener bottomListListener;

    public EndlessScrollListener(OnBottomListListener listener) {
        bottomListListener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager manager = ((LinearLayoutManager)recyclerView.getLayoutManager());

        // Fires on every scroll event while the last item stays fully visible, so the listener can
        // be called several times at one bottom. With 20 items it fires once position 19 is fully
        // shown.
        if(recyclerView.getAdapter() != null && manager != null
                && manager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {

            loadMore(recyclerView.getAdapter().getItemCount());
        }
    }

    private void loadMore(Integer totalItemCount) {
        if(bottomListListener != null){
            bottomListListener.onBottomReached(totalItemCount);
        }
    }
}
