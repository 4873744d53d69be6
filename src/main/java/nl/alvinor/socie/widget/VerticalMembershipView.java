/*
 * Avatar stacked above a name, filled either from a membership record through MembershipHelper or
 * from a plain name string. Both paths set a rounded avatar border.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class VerticalMembershipView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;

    public VerticalMembershipView(@NonNull final Context context) {
        this(context, null);
    }

    public VerticalMembershipView(@NonNull final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.vertical_membership_view, this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
    }

    public void setMembership(AppendedMembership appendedMembership) {
        avatarView.setBorderRadiusRounded();
        // The letters, image URL and full name all come from MembershipHelper, which also receives
        // the context for the URL and the name.
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(appendedMembership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), appendedMembership));

        nameTextView.setText(MembershipHelper.getFullName(getContext(), appendedMembership));
    }

    public void setMembershipName(@NotNull String name) {
        avatarView.setBorderRadiusRounded();
        // Clears any image that an earlier setMembership call left behind; the cast selects the
        // Uri overload of setImageURI.
        avatarView.setImageURI((Uri) null);

        // An empty name keeps the previous placeholder. Otherwise the first char becomes the
        // placeholder, so "Board" gives "B".
        if (!name.isEmpty())
            avatarView.setPlaceholderText(name.substring(0, 1));

        nameTextView.setText(name);
    }
}
