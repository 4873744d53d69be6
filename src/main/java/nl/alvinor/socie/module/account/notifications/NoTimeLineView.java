/*
 * Info widget saying there is no timeline, first filled with the community name and later with a
 * group name; its chevron is always hidden.
 */
package nl.alvinor.socie.module.account.notifications;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.widget.text.InfoWarningTextWidget;

public class NoTimeLineView extends InfoWarningTextWidget {

    public NoTimeLineView(Context context) {
        super(context);
    }

    public NoTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initTextView(TextView textView) {
        String communityName = DataController.getInstance().getCommunity().getName();
        // Calls super.setText directly, because this class's setText(String) would wrap the
        // already formatted text in the template a second time.
        super.setText(getContext().getString(R.string.moments_no_timeline, communityName));
    }

    @Override
    public void initChevronButton(TextView chevronButton) {
        chevronButton.setVisibility(GONE);
    }

    public void setText(AppendedGroup group) {
        // A null group or an empty name keeps the current text.
        if (group != null && !group.name.isEmpty()) {
            setText(group.name);
        }
    }

    @Override
    public void setText(String groupName) {
        super.setText(getContext().getString(R.string.moments_no_timeline, groupName));
    }
}
