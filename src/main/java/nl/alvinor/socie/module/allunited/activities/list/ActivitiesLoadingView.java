package nl.alvinor.socie.module.allunited.activities.list;

import android.content.Context;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;

/**
 * List row showing the loading animation, for the end of a list while more rows load.
 */
public class ActivitiesLoadingView extends FrameLayout {

    /**
     * There is no AttributeSet constructor, so this row can only be created in code, not declared
     * in XML.
     */
    public ActivitiesLoadingView(Context context) {
        super(context);

        inflate(context, R.layout.activities_loading_view, this);
    }
}
