/*
 * Inflates a list row with an icon group, a title, an info icon and a right icon, and offers
 * setters that show or hide each part. updateItem maps a GenericListItem onto those setters. A
 * one-time init sets the default white background and runs on the first attach or the first
 * isClickableItem call, whichever comes first. When an item has info text, tapping the title or
 * the info icon opens a dialog that shows the stored text under the current title.
 */
package nl.alvinor.socie.widget.list.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogOptionPicker;
import nl.alvinor.socie.model.base.GenericListItem;
import nl.alvinor.socie.model.base.IconViewGroupItem;
import nl.alvinor.socie.widget.item.IconViewGroup;

public class GenericListItemWidget extends FrameLayout {

    /**
     * Receives the background from isClickableItem and the side padding from
     * setContainerPaddingSides.
     */
    private final ConstraintLayout listItemContainer;
    public final IconViewGroup iconViewGroup;
    private final TextView titleTextView;
    private final TextView infoIconView;
    private final TextView rightIconView;

    /**
     * showInfoDialog reads this when the dialog opens, not when setInfoText is called;
     * hideInfoIcon leaves it as it was.
     */
    private String infoText;
    private boolean hasInitialized = false;

    public GenericListItemWidget(Context context) {
        this(context, null);
    }

    public GenericListItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.list_item_generic, this);

        listItemContainer = findViewById(R.id.list_item_container);
        iconViewGroup = findViewById(R.id.icon_view_group);
        titleTextView = findViewById(R.id.title_text_view);
        infoIconView = findViewById(R.id.info_icon_view);
        rightIconView = findViewById(R.id.icon_right_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // onAttachedToWindow can run again after a detach, and the flag keeps init from resetting
        // a clickable background that callers set.
        ensureInitialized();
    }

    /**
     * The flag is set before init runs because init calls isClickableItem, which calls back here;
     * the flag is already true, so that nested call returns at once instead of recursing.
     */
    private void ensureInitialized() {
        if (!hasInitialized) {
            hasInitialized = true;

            init();
        }
    }

    /**
     * Runs only once, on the first attach or before the first isClickableItem call, so a
     * background set through that is not overwritten by this default.
     */
    public void init() {
        isClickableItem(false);
    }

    public void isClickableItem(boolean isClickable) {
        // On a first call before attach, this runs init, which applies the white default, and then
        // the branch below applies the requested look; for example isClickableItem(true) ends with
        // the selector background.
        ensureInitialized();
        if (isClickable) {
            listItemContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_selector_background));
        } else {
            listItemContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void setContainerPaddingSides(int paddingStart, int paddingEnd) {
        // Top and bottom padding are read back so they stay unchanged; the two arguments go into
        // setPadding's left and right slots, in pixels.
        listItemContainer.setPadding(paddingStart, listItemContainer.getPaddingTop(), paddingEnd, listItemContainer.getPaddingBottom());
    }

    /**
     * A null id hides the right icon, so a recycled view drops the previous item's icon.
     */
    public void setRightIcon(@Nullable Integer iconImageResId) {
        if (iconImageResId != null) {
            rightIconView.setText(iconImageResId);
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }
    }

    public void setRightIconColor(@ColorInt int color) {
        rightIconView.setTextColor(color);
    }

    public void setRightIconVisibility(boolean isVisible) {
        rightIconView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTitle(int titleTextId) {
        titleTextView.setText(titleTextId);
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleTextView.setTextColor(color);
    }

    public void setInfoText(String infoText) {
        // Shows the info icon and makes both the title and the icon open the dialog; a second call
        // replaces the stored text and listeners.
        this.infoText = infoText;
        infoIconView.setVisibility(VISIBLE);

        titleTextView.setOnClickListener(v -> showInfoDialog());
        infoIconView.setOnClickListener(v -> showInfoDialog());
    }

    public void hideInfoIcon() {
        // Both listeners are cleared so a tap on the title no longer opens a dialog with the
        // previous text.
        infoIconView.setVisibility(GONE);

        titleTextView.setOnClickListener(null);
        infoIconView.setOnClickListener(null);
    }

    public void hideIconViewGroup() {
        iconViewGroup.setVisibility(GONE);
    }

    private void showInfoDialog() {
        // An option picker with an empty option list serves as a message dialog: the current title
        // text becomes its centered heading, infoText its centered subtitle, and the close string
        // its cancel text.
        DialogOptionPicker infoDialog = new DialogOptionPicker(getContext(), new ArrayList<>());
        infoDialog.setTitleText(titleTextView.getText().toString());
        infoDialog.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        infoDialog.setSubtitle(infoText);
        infoDialog.setSubtitleTextColor(getResources().getColor(R.color.txtPrimary));
        infoDialog.setSubtitleGravity(Gravity.CENTER_HORIZONTAL);
        infoDialog.setCancelText(R.string.common_close);
        infoDialog.show();
    }

    /**
     * Each optional part is set or hidden on every call, so a recycled view drops state from the
     * previous item.
     */
    public void updateItem(GenericListItem listItem) {
        setTitle(listItem.title);
        setRightIcon(listItem.rightIcon);

        if (listItem.hasInfoIcon) {
            setInfoText(listItem.infoText);
        } else {
            hideInfoIcon();
        }

        if (listItem.iconViewGroupItem != null) {
            updateIconViewGroup(listItem.iconViewGroupItem);
        } else {
            hideIconViewGroup();
        }
    }

    public void updateIconViewGroup(IconViewGroupItem iconViewGroupItem) {
        iconViewGroup.setIcon(iconViewGroupItem.icon);
        // The background is passed only when hasBackground is true; otherwise null is passed in
        // its place.
        iconViewGroup.setIconBackground(iconViewGroupItem.hasBackground ? iconViewGroupItem.background : null);
        iconViewGroup.setAvatarWidget(iconViewGroupItem.widgetAvatar);
        // Made visible last, which undoes an earlier hideIconViewGroup on a reused view.
        iconViewGroup.setVisibility(VISIBLE);
    }
}
