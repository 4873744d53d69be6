/*
 * Builds a small stack of overlapping avatars in the bottom-start corner of a container, with a
 * counter badge for the total. The add methods only queue WidgetAvatar views in a list, and
 * nothing appears until updateWidgetAvatars rebuilds the container from that list. Each avatar is
 * shifted up and toward the end by its index times a 3dp step, and all of them shrink by that step
 * for every avatar in the list. The widget starts GONE and becomes visible once an update places
 * at least one avatar.
 */
package nl.alvinor.socie.widget.avatar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DimensionHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.donations.widgets.util.MessagesCounterWidget;

public class AvatarsWidget extends FrameLayout {
    /**
     * Step in dp between stacked avatars, converted to pixels on each use by getDefaultMargin.
     */
    private final int AVATAR_MARGIN = 3;

    private MessagesCounterWidget messagesCounterWidget;
    private RelativeLayout avatarContainer;

    private ArrayList<WidgetAvatar> widgetAvatars;

    public AvatarsWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.avatars_widget, this);

        this.messagesCounterWidget = (MessagesCounterWidget) this.findViewById(R.id.message_counter);
        this.avatarContainer = findViewById(R.id.avatar_widget_container);

        this.widgetAvatars = new ArrayList<>();

        // Starts with the counter hidden and the whole widget GONE, so an empty widget takes no
        // space until updateWidgetAvatars runs.
        this.setAmountLabel(0);
        this.setVisibility(View.GONE);
    }

    public void addImage(final KeyId image) {
        this.addWidgetAvatar(
                this.createAvatarWidget(image)
        );
    }

    public void addIcon() {
        this.addIcon(R.string.fa_heart);
    }

    public void addIcon(final int icon) {
        this.addWidgetAvatar(
                this.createAvatarWidget(icon)
        );
    }

    public void addIcon(final int icon, final int iconColor) {
        this.addWidgetAvatar(
                this.createAvatarWidget(icon, iconColor)
        );
    }

    public void addIcon(final int icon, final int iconColor, final int iconBackgroundColor) {
        this.addWidgetAvatar(
                this.createAvatarWidget(icon, iconColor, iconBackgroundColor)
        );
    }

    public void addIcon(final int icon, final int iconColor, final Drawable badgeBackground) {
        this.addWidgetAvatar(
                this.createAvatarWidget(icon, iconColor, badgeBackground)
        );
    }

    /**
     * Only queues the avatar; updateWidgetAvatars must be called before it is shown.
     */
    public void addWidgetAvatar(final WidgetAvatar widgetAvatar) {
        this.widgetAvatars.add(widgetAvatar);
    }

    public void setAmountLabel(final int amount) {
        // INVISIBLE keeps the counter's layout space, and the counter appears only for two or more
        // avatars, so a single avatar shows no number.
        this.messagesCounterWidget.setVisibility(INVISIBLE);
        if(amount > 1) {
            this.messagesCounterWidget.setVisibility(VISIBLE);
            this.messagesCounterWidget.setCounter(amount);
        }
    }

    /**
     * Every avatar's side is the 41dp maximum in pixels minus one margin per avatar. At density 2
     * with three avatars: 82 - 3 * 6 = 64px.
     */
    private int getAvatarWidth(final int nrOfAvatars) {
        final int defaultMargin = this.getDefaultMargin();
        final int maxWidth = 41;
        return Math.round(DimensionHelper.dpToPixel(maxWidth, this.getContext()) - (defaultMargin * nrOfAvatars));
    }

    /**
     * Offset for the avatar at index i, so index 0 sits flush in the corner.
     */
    private int getAvatarMargin(final int i) {
        return this.getDefaultMargin() * i;
    }

    private int getDefaultMargin() {
        return Math.round(DimensionHelper.dpToPixel(AVATAR_MARGIN, this.getContext()));
    }

    public void clearAvatars() {
        this.widgetAvatars.clear();
        // Empties both the queued list and the shown views, but leaves the visibility and the
        // counter as they are.
        this.avatarContainer.removeAllViewsInLayout();
    }

    public void updateWidgetAvatars() {
        this.avatarContainer.removeAllViewsInLayout();

        // Adds from last to first, so index 0 is added last and drawn above the others while
        // sitting in the corner; higher indices move up and toward the end behind it.
        for (int i = this.widgetAvatars.size() - 1; i >= 0; --i) {
            final WidgetAvatar widgetAvatar = this.widgetAvatars.get(i);

            // Every avatar gets the same square size, based on the total count rather than on its
            // own index.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    this.getAvatarWidth(this.widgetAvatars.size()),
                    this.getAvatarWidth(this.widgetAvatars.size())
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.bottomMargin = this.getAvatarMargin(i);
            params.setMarginStart(this.getAvatarMargin(i));
            widgetAvatar.setLayoutParams(params);
            this.avatarContainer.addView(widgetAvatar);
            // Runs only when the list is not empty, so an empty update keeps the current
            // visibility.
            this.setVisibility(VISIBLE);
        }

        this.setAmountLabel(this.widgetAvatars.size());
    }

    /**
     * Default icon colors: the primary icon color, and the same color passed through applyAlpha
     * with 31 as the background.
     */
    private WidgetAvatar createAvatarWidget(final int icon) {
        return this.createAvatarWidget(
                icon,
                ColorHelper.getPrimaryIconColor(this.getContext()),
                ColorHelper.applyAlpha(ColorHelper.getPrimaryIconColor(this.getContext()), 31)
        );
    }

    private WidgetAvatar createAvatarWidget(final int icon, final int iconColor, final int iconBackgroundColor) {
        final WidgetAvatar widgetAvatar = this.createAvatarWidget(icon, iconColor);
        // The override in WidgetAvatar makes this colour the card, so it stays visible under the
        // frame background drawable set next.
        widgetAvatar.setBackgroundColor(iconBackgroundColor);
        widgetAvatar.setBackground(getResources().getDrawable(R.drawable.white_my_group_avatar_background));
        return widgetAvatar;
    }

    private WidgetAvatar createAvatarWidget(final int icon, final int iconColor, final Drawable badgeBackground) {
        final WidgetAvatar widgetAvatar = this.createAvatarWidget(icon, iconColor);
        // A transparent card and a zero-size border leave only the badge drawable visible behind
        // the icon.
        widgetAvatar.setBackgroundColor(getResources().getColor(R.color.transparent));
        widgetAvatar.setBorderColor(getResources().getColor(R.color.transparent), 0);
        widgetAvatar.setBackground(badgeBackground);
        return widgetAvatar;
    }

    private WidgetAvatar createAvatarWidget(final int icon, final int iconColor) {
        final WidgetAvatar widgetAvatar = new WidgetAvatar(this.getContext());
        // The icon is a string resource drawn in the Font Awesome solid font.
        widgetAvatar.setPlaceholderText(icon, true);
        widgetAvatar.setPlaceholderTextColor(iconColor);
        return widgetAvatar;
    }

    private WidgetAvatar createAvatarWidget(final KeyId image) {
        final WidgetAvatar widgetAvatar = new WidgetAvatar(this.getContext());
        // No placeholder text is set here, so only the loaded image identifies this avatar.
        widgetAvatar.setImageURI(ImageHelper.getLargeImageById(this.getContext(), image.get_id()));
        return widgetAvatar;
    }
}
