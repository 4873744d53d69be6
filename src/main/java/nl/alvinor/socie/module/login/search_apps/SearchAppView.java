/*
 * A search result row showing a community's avatar, its name and whether guests may join. A tap
 * anywhere on the row is forwarded, with the community last bound, to the
 * OnSearchAppViewClickListener set on it.
 */
package nl.alvinor.socie.module.login.search_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class SearchAppView extends FrameLayout implements View.OnClickListener {
    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView guestTextView;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnSearchAppViewClickListener clickListener;
    private CommunitySearch community;

    public SearchAppView(@NonNull final Context context) {
        this(context, null);
    }

    public SearchAppView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.search_app_view, this);

        setOnClickListener(this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
        guestTextView = findViewById(R.id.guest_text_view);
    }

    @Override
    public void onClick(final View view) {
        if (clickListener != null) {
            clickListener.onClick(view, community);
        }
    }

    /**
     * The community is stored even when null, so a later tap passes null to the listener. With
     * null, the views keep their earlier content.
     */
    public void setCommunity(@Nullable final CommunitySearch community) {
        this.community = community;

        if (community == null) {
            return;
        }

        AvatarHelper.setCommunity(avatarView, community);

        nameTextView.setText(community.getName());

        // A community that allows guests shows the guest label; any other shows the private label.
        guestTextView.setText(community.isGuestAllowed() ? R.string.search_community_guest : R.string.search_community_private);
    }

    public void setClickListener(final OnSearchAppViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
