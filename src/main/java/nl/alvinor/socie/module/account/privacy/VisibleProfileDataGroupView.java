package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

/**
 * Titled section of privacy rows. Views added to it go below the title, and removeAllViews
 * removes only those.
 */
public class VisibleProfileDataGroupView extends LinearLayout {

    private final TextView titleTextView;
    private final LinearLayout children;

    public VisibleProfileDataGroupView(Context context) {
        this(context, null);
    }

    public VisibleProfileDataGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        inflate(context, R.layout.visible_profile_data_group_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        // Assigned last: from here on addView puts every view into this container.
        children = findViewById(R.id.children_container);
    }

    public void setTitle(@StringRes int resId) {
        titleTextView.setText(resId);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // children is null while the constructor inflates the layout, so the template's own views
        // go onto this layout itself.
        if (children == null) {
            super.addView(child, index, params);
        } else {
            children.addView(child, index, params);
        }
    }

    @Override
    public void removeAllViews() {
        // super is not called, so the title inflated onto this layout stays.
        children.removeAllViews();
    }
}
