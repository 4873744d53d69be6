/*
 * Lays out a horizontal row of overlapping avatars, each with a white border. The add methods only
 * queue avatars; updateWidgets places them left to right, each shifted by its index times a step
 * of the avatar width divided by the margin ratio. A non-zero limit caps how many are shown and
 * adds a "+" badge after the last one. The width is in dp, and setWidth also resizes the container
 * height to match.
 */
package nl.alvinor.socie.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DimensionHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.nested.KeyId;

public class HorizontalAvatarsWidget extends FrameLayout {

    private final RelativeLayout container;
    private ArrayList<WidgetAvatar> widgets;
    /**
     * Zero means no limit, see hasLimit.
     */
    private int limit;
    /**
     * Divisor of the avatar width that gives the step between avatars. At 40dp and density 2: 80 /
     * 1.2 = 66.67, rounded to 67px, so neighbours overlap by 13px.
     */
    private double margin;
    private int width;

    public HorizontalAvatarsWidget(final Context context) {
        this(context, null);
    }

    public HorizontalAvatarsWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        inflate(this.getContext(), R.layout.horizontal_avatars_widget, this);

        container = this.findViewById(R.id.avatar_widget_container);
        widgets = new ArrayList<>();

        limit = 0;
        margin = 1.2;
        width = 40;
    }

    public void addImage(final KeyId image) {
        this.addWidgetAvatar(
                this.createAvatarWidget(image)
        );
    }

    /**
     * The icon is a string resource drawn in the icon font; addText uses the default typeface
     * instead.
     */
    public void addIcon(final int icon) {
        this.addWidgetAvatar(
                this.createAvatarWidget(icon, true)
        );
    }

    public void addText(final String text) {
        this.addWidgetAvatar(
                this.createAvatarWidget(text, false)
        );
    }

    /**
     * Only queues the avatar; updateWidgets must be called before it is shown.
     */
    public void addWidgetAvatar(final WidgetAvatar widgetAvatar) {
        widgets.add(widgetAvatar);
    }

    protected int getAvatarWidth() {
        return Math.round(DimensionHelper.dpToPixel(width, this.getContext()));
    }

    protected int getAvatarMargin(final int i) {
        return this.getDefaultMargin() * i;
    }

    protected int getDefaultMargin() {
        return (int) Math.round(this.getAvatarWidth() / margin);
    }

    public void updateWidgets() {
        createAndPlaceWidgets(container, widgets);
    }

    /**
     * updateWidgets passes the fields themselves, so this body's use of this.container and
     * this.widgets matches the parameters; the reversed subclass uses the parameters.
     */
    protected void createAndPlaceWidgets(final RelativeLayout container, final ArrayList<WidgetAvatar> widgets) {
        this.container.removeAllViewsInLayout();

        int i;
        // getLimit is the number of avatars to show: the smaller of the list size and the limit,
        // or the whole list when there is no limit.
        for(i = 0; i < this.getLimit(); ++i) {
            this.container.addView(
                    this.setWidgetMargin(
                            i,
                            this.widgets.get(i)
                    )
            );

            // Runs only when at least one avatar is placed, so an empty row keeps its current
            // visibility.
            this.setVisibility(VISIBLE);
        }

        // The badge takes the next slot after the last shown avatar and shows the full list size.
        // Example: 7 avatars with limit 3 show indexes 0 to 2, then "+7" at slot 3.
        if(this.hasLimit() && this.getLimit() < this.widgets.size()) {
            this.container.addView(
                    this.setWidgetMargin(
                            i,
                            this.createAvatarWidget("+" + this.widgets.size(), false)
                    )
            );
        }
    }

    /**
     * Avatars are square, aligned to the bottom-start, and shifted only horizontally; later
     * children are drawn over earlier ones, so each avatar overlaps the one before it.
     */
    protected WidgetAvatar setWidgetMargin(final int i, final WidgetAvatar widget) {
        final int avatarWidth = this.getAvatarWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                avatarWidth,
                avatarWidth
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.setMarginStart(this.getAvatarMargin(i));
        widget.setLayoutParams(params);

        return widget;
    }

    private WidgetAvatar createAvatarWidget(final int text, final boolean iconFont) {
        return this.createAvatarWidget(this.getResources().getString(text), iconFont);
    }

    private WidgetAvatar createAvatarWidget(final String text, final boolean iconFont) {
        final WidgetAvatar widgetAvatar = this.createAvatarWidget();
        widgetAvatar.setPlaceholderText(text, iconFont);
        widgetAvatar.setPlaceholderTextColor(ColorHelper.getPrimaryIconColor(this.getContext()));
        // The image background is the primary icon colour passed through applyAlpha with 31.
        widgetAvatar.setImageBackgroundColor(ColorHelper.applyAlpha(ColorHelper.getPrimaryIconColor(this.getContext()), 31));
        widgetAvatar.setBackground(getResources().getDrawable(R.drawable.white_my_group_avatar_background));
        return widgetAvatar;
    }

    private WidgetAvatar createAvatarWidget(final KeyId image) {
        final WidgetAvatar widgetAvatar = this.createAvatarWidget();
        widgetAvatar.setImageURI(ImageHelper.getLargeImageById(this.getContext(), image.get_id()));
        return widgetAvatar;
    }

    private WidgetAvatar createAvatarWidget() {
        final WidgetAvatar avatar = new WidgetAvatar(this.getContext());
        // With setMargin true the card becomes transparent and the image is inset by the border
        // size, so the white stroke rings the picture.
        avatar.setBorderColor(getResources().getColor(R.color.white), 4, true);
        avatar.setBorderRadius(8f);
        return avatar;
    }

    public int getLimit() {
        if(this.hasLimit()) {
            return Math.min(widgets.size(), this.limit);
        }

        return widgets.size();
    }

    /**
     * Empties only the queued list; views already in the container stay until the next
     * updateWidgets.
     */
    public void clear() {
        this.widgets.clear();
    }

    public void setLimit(final int limit) {
        this.limit = limit;
    }

    public boolean hasLimit() {
        return this.limit != 0;
    }

    public void setMargin(final double margin) {
        this.margin = margin;
    }

    public void setWidth(final int width) {
        this.width = width;

        // Keeps the container as tall as one avatar; the cast in setContainerHeight expects the
        // container's layout params to be FrameLayout ones.
        this.setContainerHeight(DimensionHelper.dpToPixel(width, this.getContext()));
    }

    private void setContainerHeight(final int height) {
        LayoutParams layoutParams = (LayoutParams) this.container.getLayoutParams();
        layoutParams.height = height;
        this.container.setLayoutParams(layoutParams);
    }
}
