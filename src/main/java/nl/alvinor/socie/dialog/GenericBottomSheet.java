/*
 * Provides a bottom sheet with a title, an optional subtitle, a list of BottomSheetOption rows
 * rendered by AdapterBottomSheetGeneric, and a close button. The private constructor inflates the
 * layout, wires up the list and the close button, and opens the sheet expanded. The public
 * constructor uses the light theme, while darkTheme builds the same sheet with the dark theme and
 * then recolors the title, dividers, close button and adapter. The title and subtitle setters also
 * toggle visibility and title gravity, so the last call decides the layout.
 */
package nl.alvinor.socie.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterBottomSheetGeneric;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class GenericBottomSheet extends BottomSheetDialog {

    private final TextView titleText;
    private final TextView subtitleTextView;
    private final View titleDivider;
    private final View closeDivider;
    private final TextView closeButton;
    private final AdapterBottomSheetGeneric adapter = new AdapterBottomSheetGeneric();

    /**
     * Only this constructor takes a theme; the theme id sets both the dialog style and the divider
     * drawable chosen below.
     */
    private GenericBottomSheet(@NonNull Context context, int themeId) {
        super(context, themeId);
        this.setContentView(R.layout.generic_bottom_sheet);
        titleText = findViewById(R.id.title_text);
        subtitleTextView = findViewById(R.id.subtitle_text_view);
        titleDivider = findViewById(R.id.title_divider);
        closeDivider = findViewById(R.id.close_divider);
        closeButton = findViewById(R.id.close_button);
        // Closing only dismisses the sheet and reports nothing to the caller.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GenericBottomSheet.this.dismiss();
                }
            });
        }
        RecyclerView optionsRecyclerView = findViewById(R.id.options_recycler_view);
        if (optionsRecyclerView != null) {
            optionsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext());
            // With the dark theme the list uses the dark divider, inset on the left and right by
            // the spacing dimension; any other theme keeps the decoration's default drawable.
            if (themeId == R.style.Redesign2020_BottomSheetDialogTheme_Dark) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.divider_dark);
                int dimension = context.getResources().getDimensionPixelSize(R.dimen.spacing);
                dividerDecoration.setDrawable(new InsetDrawable(drawable, dimension, 0, dimension, 0));
            }
            optionsRecyclerView.addItemDecoration(dividerDecoration);
            // The adapter is a field initialized before this constructor body runs, so options
            // passed later through setBottomSheetOptions reach this list.
            optionsRecyclerView.setAdapter(adapter);

        }

        // Skipping the collapsed state makes the sheet open fully expanded and close in a single
        // drag.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public GenericBottomSheet(@NonNull Context context) {
        this(context, R.style.Redesign2020_BottomSheetDialogTheme);
    }

    public void setBottomSheetOptions(List<BottomSheetOption> options) {
        adapter.setBottomSheetOptions(options);
    }

    public void setCloseButtonText(CharSequence text) {
        closeButton.setText(text);
    }

    public void setCloseButtonText(@StringRes int resId) {
        closeButton.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The base dialog title is updated as well; an empty or null title hides both the title
        // text and its divider.
        super.setTitle(title);
        if (TextUtils.isEmpty(title)) {
            this.titleText.setVisibility(View.GONE);
            this.titleDivider.setVisibility(View.GONE);
        } else {
            this.titleText.setText(title);
            this.titleText.setVisibility(View.VISIBLE);
            this.titleDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Resolves the string and goes through the CharSequence overload, so the same hiding rule
        // applies.
        setTitle(getContext().getString(titleId));
    }

    public void setSubtitleText(@StringRes int textResId) {
        setSubtitleText(getContext().getString(textResId));
    }

    /**
     * An empty or null subtitle hides its view and centers the title; any other text shows the
     * subtitle and aligns the title to the start.
     */
    public void setSubtitleText(CharSequence text) {
        this.subtitleTextView.setText(text);
        if (TextUtils.isEmpty(text)) {
            this.subtitleTextView.setVisibility(View.GONE);
            this.titleText.setGravity(Gravity.CENTER);
        } else {
            this.subtitleTextView.setVisibility(View.VISIBLE);
            this.titleText.setGravity(Gravity.START);
        }
    }

    public void setTitleFont(Typeface typeface) {
        this.titleText.setTypeface(typeface);
    }

    public void setTextAlignment(int textAlignment) {
        this.titleText.setTextAlignment(textAlignment);
        this.subtitleTextView.setTextAlignment(textAlignment);
    }

    /**
     * Dark variant: the adapter switches to its dark styling, and the title and close button text
     * turn white over dark dividers and a charcoal button background.
     */
    public static GenericBottomSheet darkTheme(Context context) {
        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(context, R.style.Redesign2020_BottomSheetDialogTheme_Dark);
        genericBottomSheet.adapter.enableDarkTheme();
        int white = context.getResources().getColor(R.color.white);
        genericBottomSheet.titleText.setTextColor(white);
        Drawable darkDivider = ContextCompat.getDrawable(context, R.drawable.divider_dark);
        genericBottomSheet.titleDivider.setBackground(darkDivider);
        genericBottomSheet.closeDivider.setBackground(darkDivider);
        Drawable darkButtonDrawable = ContextCompat.getDrawable(context, R.drawable.bg_charcoal);
        genericBottomSheet.closeButton.setBackground(darkButtonDrawable);
        genericBottomSheet.closeButton.setTextColor(white);
        return genericBottomSheet;
    }

}
