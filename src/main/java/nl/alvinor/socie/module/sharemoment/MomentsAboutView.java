/*
 * A clickable list row that previews a module's about text and opens MomentsAboutFragment when
 * tapped. setModule drives everything: updateView fills the title and a description, putting an
 * italic last-modified line first when a date is present. updateView also stores in default shared
 * preferences, keyed by module id, the time the about text was shown. Each setModule call rewrites
 * that timestamp, so in a recycled list it changes on every rebind.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.widget.text.IconTextView;

import org.joda.time.DateTime;

public class MomentsAboutView extends IconTextView implements View.OnClickListener {
    private Module module;

    public MomentsAboutView(Context context) {
        this(context, null);
    }

    /**
     * All styling is fixed here, and the view is its own click listener, so each instance
     * navigates on tap without outside wiring.
     */
    public MomentsAboutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);

        setBackgroundResource(R.drawable.white_selector_background);
        setOnClickListener(this);
        setPadding(spacing, spacing, spacing, spacing);
        setIconBackgroundResource(R.drawable.btn_secondary_gray_oval);
        setIconText(R.string.fa_info_circle);
        setIconTextColor(getResources().getColor(R.color.txtBlue));
        // This default of three lines is overwritten by updateView, which uses four when a
        // last-modified line is shown.
        setDescriptionMaxLines(3);
    }

    public void setModule(Module module) {
        this.module = module;
        updateView();
    }

    private void updateView() {
        if (module != null && module.about != null) {
            // The builder starts empty so that the italic span below can be measured from offset
            // zero.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");

            if (module.about.modified != null) {
                // One extra line is allowed because the last-modified line, which ends in a
                // newline, takes up the first description line.
                setDescriptionMaxLines(4);
                spannableStringBuilder.append(getResources().getString(R.string.common_last_modified))
                        .append(": ")
                        .append(DateHelper.formatDate(getContext(), module.about.modified, true))
                        .append("\n");
                // The span runs from 0 to the current length, which covers only the last-modified
                // text and its newline, because the description is appended afterwards and stays
                // upright.
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableStringBuilder.length(), 0);
            } else {
                setDescriptionMaxLines(3);
            }

            if (module.about.description != null) {
                spannableStringBuilder.append(module.about.description);
            }

            setTitleMaxLines(2);
            setTitleText(module.about.title);
            setLinkifiedDescriptionText(spannableStringBuilder, true);
        } else {
            // Clearing both texts keeps a reused row from showing a previous module's about text.
            setTitleText(null);
            setDescriptionText(null);
        }
        
        if (module != null) {
            // Remember when the about text of this module was last viewed
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // The key is the constant prefix joined to the module id with no separator; for
            // example, id "abc" gives "MODULE_ABOUT_TEXT_VIEWED_MILLISabc". The write happens even
            // when module.about is null, and apply stores it asynchronously.
            editor.putLong("MODULE_ABOUT_TEXT_VIEWED_MILLIS" + module.get_id(), DateTime.now().getMillis());
            editor.apply();
        }
    }

    @Override
    public void onClick(View view) {
        // The module may be null here. The target fragment reads this bundle under the same
        // "module" key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);
        NavigationHelper.navigate(getContext(), R.id.moments_about_fragment, bundle);
    }
}
