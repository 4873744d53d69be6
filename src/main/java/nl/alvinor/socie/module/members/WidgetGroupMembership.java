/*
 * A group-member row built on WidgetMembership that adds the group title as the sub label, an
 * admin badge and an attendance status icon. setGroupMembership stores the group data first, fills
 * the base views, then updates the badge and icon. Taps go to the base onClick.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;

public class WidgetGroupMembership extends WidgetMembership {

    protected GroupMembershipResponse groupMembership;

    public WidgetGroupMembership(Context context) {
        this(context, null);
    }

    public WidgetGroupMembership(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself as its own click listener, so a tap runs the base onClick and opens the
        // profile.
        setOnClickListener(this);
    }

    public void setGroupMembership(GroupMembershipResponse groupMembership) {
        setGroupMembership(groupMembership, false);
    }

    /**
     * groupMembership must be assigned before setMembership, because the base setMembership calls
     * updateSubLabel, which reads groupMembership.title here.
     */
    public void setGroupMembership(GroupMembershipResponse groupMembership, boolean showComment) {
        this.groupMembership = groupMembership;
        setMembership(groupMembership.appendedMembership);
        updateAdmin();
        updateEventRegistrationCategory(showComment);
    }

    @Override protected void updateSubLabel() {
        String title = groupMembership.title;

        // An empty title falls back to the base behaviour, which shows the hidden-profile notice
        // or leaves the label hidden.
        if (TextUtils.isEmpty(title))
            super.updateSubLabel();
        else {
            subLabelText.setVisibility(VISIBLE);
            subLabelText.setText(title);
        }
    }

    private void updateAdmin() {
        final View iconText = findViewById(R.id.admin_icon_view);

        // The match ignores case, so "ADMIN" counts, and a null role is simply false because the
        // literal is the receiver.
        if ("admin".equalsIgnoreCase(groupMembership.role))
            iconText.setVisibility(VISIBLE);
        else
            iconText.setVisibility(GONE);
    }

    private void updateEventRegistrationCategory(boolean showComment) {
        final TextView iconText = findViewById(R.id.text_status_icon);

        if (groupMembership.category == null) {
            iconText.setVisibility(GONE);
        } else {

            iconText.setVisibility(VISIBLE);

            if (showComment) {
                // The comment is written into the same sub label after updateSubLabel has run, so
                // a non-empty comment replaces the title.
                if (groupMembership.comment != null && !groupMembership.comment.isEmpty()) {
                    final TextView commentText = findViewById(R.id.sub_label_text);
                    commentText.setVisibility(VISIBLE);
                    commentText.setText(groupMembership.comment);
                }
            }

            // PRESENT, ABSENT and MAYBE each get a colour and a glyph, and any other category
            // hides the icon.
            switch (groupMembership.category) {

                case PRESENT:
                    iconText.setBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                    iconText.setText(getContext().getString(R.string.fa_check));
                    break;
                case ABSENT:
                    iconText.setBackground(getResources().getDrawable(R.drawable.btn_primary_red));
                    iconText.setText(getContext().getString(R.string.fa_times));
                    break;
                case MAYBE:
                    iconText.setBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                    iconText.setText(getContext().getString(R.string.fa_question));
                    break;
                default:
                    iconText.setVisibility(GONE);
                    break;
            }
        }
    }

}
