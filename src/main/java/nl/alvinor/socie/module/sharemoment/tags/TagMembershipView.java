/*
 * Shows one member as a suggestion row while tagging: the full name with the typed query set in a
 * medium typeface, the member's title as sub-label when one is given, and an admin icon for the
 * admin role. setTagMembership stores the response and the query, passes its appended membership
 * to the inherited membership handling, then redraws the name and icon.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.MentionableMembershipResponse;
import nl.alvinor.socie.module.members.WidgetMembership;

public class TagMembershipView extends WidgetMembership {
    private final TextView nameTextView;
    private final View adminIconView;

    private MentionableMembershipResponse mentionableMembership;
    private String matchingText;

    public TagMembershipView(Context context) {
        super(context);

        setClickable(false);

        nameTextView = findViewById(R.id.name_text);

        adminIconView = findViewById(R.id.admin_icon_view);
    }

    public void setTagMembership(MentionableMembershipResponse mentionableMembership, String matchingText) {
        this.mentionableMembership = mentionableMembership;
        this.matchingText = matchingText;

        // mentionableMembership is assigned before this call, so any updateSubLabel reached from
        // here finds it set; updateView then reads the inherited membership field.
        setMembership(this.mentionableMembership.appendedMembership);

        updateView();
    }

    @Override
    protected void updateSubLabel() {
        // A non-empty title from the mention response wins; a null or empty one falls back to the
        // inherited sub-label.
        String frontendJobTitle = mentionableMembership.title;

        if (TextUtils.isEmpty(frontendJobTitle)) {
            super.updateSubLabel();
        } else {
            subLabelText.setVisibility(VISIBLE);
            subLabelText.setText(frontendJobTitle);
        }
    }

    private void updateView() {
        String entryMenuName = MembershipHelper.getFullName(getContext(), membership);

        // Case-insensitive first match: for the name "Tom Berg" and query "BER" the start is 4, so
        // the span below covers indexes 4 to 7, "Ber". No match gives -1 and no span; matchingText
        // must not be null.
        int matchingTextStart = entryMenuName.toLowerCase().indexOf(matchingText.toLowerCase());

        Spannable entryMenuNameSpannable = new SpannableString(entryMenuName);

        if (matchingTextStart >= 0) {
            entryMenuNameSpannable.setSpan(
                    new TypefaceSpan("sans-serif-medium"),
                    matchingTextStart,
                    (matchingTextStart + matchingText.length()),
                    0
            );
        }

        nameTextView.setText(entryMenuNameSpannable);

        updateAdmin();
    }

    private void updateAdmin() {
        // The literal is the receiver, so a null role compares false and hides the icon; "Admin"
        // or "ADMIN" also count.
        if ("admin".equalsIgnoreCase(mentionableMembership.role)) {
            adminIconView.setVisibility(View.VISIBLE);
        } else {
            adminIconView.setVisibility(View.GONE);
        }
    }
}
