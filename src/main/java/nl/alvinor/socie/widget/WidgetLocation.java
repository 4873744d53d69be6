/*
 * Tappable row showing a location's name, an optional category subtitle and a square thumbnail.
 * setLocation stores the item and listener, then styles the thumbnail: a category color tints the
 * background and decides the icon color, a category icon replaces the default glyph, and a first
 * image, when there is one, replaces the icon. A tap goes to the stored listener; with no listener
 * set, it hides the keyboard and opens the location screen with the location as a serializable
 * argument.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.locations.LocationItemObject;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class WidgetLocation extends FrameLayout implements View.OnClickListener {

    private final LinearLayout thumbLayout;
    private final TextView iconText;
    private final WidgetAvatar avatarView;
    private final TextView labelText;
    private final TextView labelSubtext;

    /**
     * Both fields are set by setLocation, and onClick reads them, so setLocation must run before
     * any tap.
     */
    private LocationItemObject locationItemObject;
    private OnLocationWidgetClickListener clickListener;

    public WidgetLocation(@NonNull Context context) {
        this(context, null);
    }

    public WidgetLocation(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.widget_location, this);
        setOnClickListener(this);

        thumbLayout = findViewById(R.id.thumb_layout);
        iconText = findViewById(R.id.icon_text);
        avatarView = findViewById(R.id.avatar_view);
        labelText = findViewById(R.id.label_text);
        labelSubtext = findViewById(R.id.label_subtext);
    }

    public void setLocation(final LocationItemObject locationItemObject, final OnLocationWidgetClickListener clickListener) {
        this.locationItemObject = locationItemObject;
        this.clickListener = clickListener;

        labelText.setText(locationItemObject.location.name);

        // Defaults for when there is no category or one of its fields is null; each non-null
        // category field overrides its own default.
        String backgroundColor = "#F2F4F7";
        String iconFa = "FAS_f276";
        int textColor = R.color.txtSecondary;
        if (locationItemObject.location.appendedCategory != null) {
            if (locationItemObject.location.appendedCategory.name != null) {
                labelSubtext.setVisibility(VISIBLE);
                labelSubtext.setText(locationItemObject.location.appendedCategory.name);
            }

            if (locationItemObject.location.appendedCategory.color != null) {
                backgroundColor = locationItemObject.location.appendedCategory.color;
                // White text on a dark category color and the primary text color on a light one;
                // without a category color, the secondary text color is kept.
                textColor = ColorHelper.isDarkColor(backgroundColor) ? R.color.white : R.color.txtPrimary;
            }

            if (locationItemObject.location.appendedCategory.iconFa != null) {
                iconFa = locationItemObject.location.appendedCategory.iconFa;
            }
        } else {
            // The subtitle is hidden when there is no category; when a category has no name, its
            // visibility is left as it was.
            labelSubtext.setVisibility(GONE);
        }

        String firstImageUrl = locationItemObject.location.getFirstImageUrl(getContext(), true);
        if (firstImageUrl != null) {
            iconText.setVisibility(GONE);
            avatarView.setVisibility(VISIBLE);
            avatarView.setBorderRadius(12f);
            avatarView.setImageURI(firstImageUrl);
        } else {
            iconText.setVisibility(VISIBLE);
            avatarView.setVisibility(GONE);
        }

        // mutate gives this view its own copy of the drawable, so the tint does not carry over to
        // other views that share the background; MULTIPLY blends the color into the existing
        // shape.
        thumbLayout.getBackground().mutate().setColorFilter(ColorHelper.parseColor(backgroundColor), PorterDuff.Mode.MULTIPLY);
        iconText.setTextColor(getResources().getColor(textColor));

        // The glyph is set even when an image hides the icon view.
        FontAwesomeHelper.getInstance(getContext()).setIconFa(iconText, iconFa);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(locationItemObject);
        } else {
            Util.hideKeyboard(this);

            Bundle bundle = new Bundle();
            bundle.putSerializable("location", locationItemObject.location);
            NavigationHelper.navigate(getContext(), R.id.location_fragment, bundle);
        }
    }

    public interface OnLocationWidgetClickListener {
        void onClick(LocationItemObject locationItemObject);
    }
}
