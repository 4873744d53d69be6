/*
 * Variant of GenericListWidget that, after the base constructor, gives both the RecyclerView and
 * its container full-width, wrap-content size params, so the list takes its content's height.
 */
package nl.alvinor.socie.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class GenericStretchedListWidget<E> extends GenericListWidget<E> {

    public GenericStretchedListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Plain ViewGroup.LayoutParams carry only width and height, so margins or constraints from
        // the inflated layout are not kept. The same params object is given to both views.
        recyclerView.setLayoutParams(params);
        container.setLayoutParams(params);
    }
}
