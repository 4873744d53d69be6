/*
 * Builds one circular TextView swatch per palette entry into a grid, keeping the swatches in an
 * array whose indexes match the palette. The chosen colour is a single string field. setColor and
 * swatch taps both update it and call updateView, which puts the check icon on each swatch whose
 * palette entry matches, ignoring case. Only taps and setOnColorSelectedListener notify the
 * listener, the latter with whatever colour is current, which at first is the random pick.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Random;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontHelper;

/**
 * Grid of colour swatches for a group; the chosen one carries a check mark. It starts on a random
 * colour of the palette. Colours are "#RRGGBB" strings.
 */
public class GroupColorView extends FrameLayout {

    /**
     * The order here is the grid order; swatches is indexed by the same positions.
     */
    private static final String[] COLORS = {
            "#D32F2F", "#C2185B", "#7B1FA2", "#512DA8", "#303F9F",
            "#1976D2", "#0288D1", "#0097A7", "#00796B", "#388E3C",
            "#689F38", "#AFB42B", "#F9A825", "#F57C00", "#E64A19",
            "#5D4037", "#616161", "#455A64", "#000000", "#2979FF"
    };

    // dp
    private static final float SWATCH_SIZE_DP = 40f;
    private static final float SWATCH_MARGIN_DP = 6f;

    private final GridLayout colorGrid;
    private final TextView[] swatches = new TextView[COLORS.length];

    private String color;
    private OnColorSelectedListener onColorSelectedListener;

    public GroupColorView(Context context) {
        this(context, null);
    }

    public GroupColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_color_view, this);

        colorGrid = findViewById(R.id.color_grid);

        float density = getResources().getDisplayMetrics().density;
        // At density 3, a swatch is 120 px square with 18 px on every side, so neighbouring
        // swatches are 36 px apart.
        int size = Math.round(SWATCH_SIZE_DP * density);
        int margin = Math.round(SWATCH_MARGIN_DP * density);

        for (int i = 0; i < COLORS.length; i++) {
            String swatchColor = COLORS[i];

            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ColorHelper.parseColor(swatchColor));

            TextView swatch = new TextView(context);
            swatch.setBackground(circle);
            swatch.setGravity(Gravity.CENTER);
            // The icon font lets the check string render as a glyph over the swatch.
            swatch.setTypeface(FontHelper.getFont(context, R.font.fontawesome_solid));
            swatch.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Each listener captures its own palette entry, so the swatch reports its colour
            // exactly as written in COLORS.
            swatch.setOnClickListener(v -> selectColor(swatchColor));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            colorGrid.addView(swatch, params);

            swatches[i] = swatch;
        }

        // A listener set later is told this random colour at once, so a new group starts with a
        // colour already chosen.
        color = COLORS[new Random().nextInt(COLORS.length)];
        updateView();
    }

    /**
     * Shows the colour as chosen without notifying the listener; a colour outside the palette
     * leaves every swatch unchecked.
     */
    public void setColor(String color) {
        this.color = color;
        updateView();
    }

    /**
     * The listener is told the current colour at once, and then every colour the user picks.
     */
    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;

        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
    }

    private void selectColor(String color) {
        setColor(color);

        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
    }

    private void updateView() {
        for (int i = 0; i < COLORS.length; i++) {
            // equalsIgnoreCase lets "#d32f2f" check the same swatch as "#D32F2F"; a null colour
            // matches none.
            swatches[i].setText(COLORS[i].equalsIgnoreCase(color) ? getResources().getString(R.string.fa_check) : null);
        }
    }

    @FunctionalInterface
    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }
}
