/*
 * Shows the current community's avatar as a tappable view, and opens a new CommunitySwitcherDialog
 * on every tap.
 */
package nl.alvinor.socie.module.community_switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class CommunitySwitcherView extends FrameLayout implements View.OnClickListener {
    public CommunitySwitcherView(Context context) {
        this(context, null);
    }

    public CommunitySwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.community_switcher_view, this);
        setOnClickListener(this);
        // The avatar is set once, in the constructor, rather than on each click.
        AvatarHelper.setCurrentCommunity((WidgetAvatar) findViewById(R.id.community_avatar_view));
    }

    @Override
    public void onClick(View view) {
        // A fresh dialog is built for each click, so no dialog state carries over between taps.
        CommunitySwitcherDialog communitySwitcherDialog = new CommunitySwitcherDialog(getContext());
        communitySwitcherDialog.show();
    }
}
