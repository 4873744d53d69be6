/*
 * Keeps adapter items in one owned list: setContent copies the given list into it and redraws
 * every row, while the getters read that list directly and give null for any position outside it.
 */
package nl.alvinor.socie.adapter.base;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomRecycleAdapter<E>  extends SocieRecycleAdapter<E> {

    protected final ArrayList<E> content = new ArrayList<>();

    @Override
    public void setContent(List<E> content) {
        // A null list is ignored, so the old items stay and no change notice is sent.
        if(content != null) {
            this.content.clear();
            this.content.addAll(content);
            notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<E> getContent() {
        return content;
    }

    @Override
    public E getContent(int position) {
        if(position >= 0 && position < content.size()) {
            return content.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return content.size();
    }
}
