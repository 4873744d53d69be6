/*
 * Row for one group in SelectGroupsAdapter's list. A click toggles the group's id in the adapter's
 * shared selectedGroupIds. The adapter owns the selection; the row reads it to draw the check icon
 * and writes to it on click.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.module.members.WidgetGroup;

public class SelectGroupView extends FrameLayout implements View.OnClickListener {

    private final WidgetGroup groupView;
    private final View checkIconTextView;

    private AppendedGroup group;
    private SelectGroupsAdapter adapter;

    public SelectGroupView(Context context) {
        super(context);

        inflate(context, R.layout.select_group_view, this);

        // The whole row handles clicks. The inner group widget's listener is removed and it is
        // made non-clickable, so taps on it reach this row.
        setOnClickListener(this);

        groupView = findViewById(R.id.group_view);
        groupView.setOnClickListener(null);
        groupView.setClickable(false);

        checkIconTextView = findViewById(R.id.check_icon_text_view);
    }

    /**
     * The adapter sets this right after creating the row, before any setGroup, so the first bind
     * already shows the correct check state.
     */
    public void setAdapter(SelectGroupsAdapter adapter) {
        this.adapter = adapter;
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;
        updateView();
    }

    private void updateView() {
        groupView.setGroup(group);
        // As in PrivacySelectOptionView, the checked look comes from the icon's enabled state.
        checkIconTextView.setEnabled(isChecked());
    }

    private boolean isChecked() {
        // Stays false until the adapter, its id list and the group are all set; groups are matched
        // by _id.
        return adapter != null && adapter.selectedGroupIds != null && group != null && adapter.selectedGroupIds.contains(group._id);
    }

    @Override
    public void onClick(View v) {
        if(adapter != null && group != null) {
            // selectedGroupIds can be replaced from outside, including with null, so it is created
            // on the first click if needed.
            if(adapter.selectedGroupIds == null) {
                adapter.selectedGroupIds = new ArrayList<>();
            }

            if(isChecked()) {
                adapter.selectedGroupIds.remove(group._id);
            } else {
                adapter.selectedGroupIds.add(group._id);
            }

            // Redraws only this row; the adapter is not notified.
            updateView();
        }
    }
}
