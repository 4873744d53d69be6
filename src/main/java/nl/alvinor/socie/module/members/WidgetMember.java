/*
 * A member-list row that uses the member's subtitle as a fallback sub label on top of the base
 * membership row.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import nl.alvinor.socie.model.modules.memberships.MembersResponse;

public class WidgetMember extends WidgetMembership {

    private MembersResponse member;

    public WidgetMember(Context context) {
        this(context, null);
    }

    public WidgetMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setMember(MembersResponse member) {
        // member must be set before setMembership, because setMembership calls updateSubLabel,
        // which reads member.subtitle.
        this.member = member;
        setMembership(member.appendedMembership);
    }

    @Override
    protected void updateSubLabel() {
        super.updateSubLabel();

        // The subtitle is used only when the base left the label empty, that is when the profile
        // is visible, so the hidden notice takes precedence.
        if (TextUtils.isEmpty(subLabelText.getText())) {
            String subtitle = member.subtitle;

            if (!TextUtils.isEmpty(subtitle)) {
                subLabelText.setVisibility(VISIBLE);
                subLabelText.setText(subtitle);
            }
        }
    }
}
