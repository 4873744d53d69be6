/*
 * Shows a full-page about screen for a module passed in the arguments under the "module" key. The
 * toolbar gets the module name, then the about title, an optional last-modified line and a
 * linkified description are filled in. The module is read once in onViewCreated, so the arguments
 * must be set before the view is created. Without a module or about data, only the toolbar setup
 * and the analytics screen log run.
 */
package nl.alvinor.socie.module.sharemoment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class MomentsAboutFragment extends Fragment {

    private Module module;

    public MomentsAboutFragment() {
        // Passing the layout to the Fragment constructor lets the base class inflate it, so no
        // onCreateView override is needed.
        super(R.layout.moments_about_fragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Expects a Serializable Module under the same key that MomentsAboutView.onClick puts
            // in its navigation bundle.
            module = (Module) getArguments().getSerializable("module");
        }

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        if (module != null && module.about != null) {
            TextView titleTextView;
            TextView lastModifiedTextView;
            TextView descriptionTextView;

            titleTextView = view.findViewById(R.id.title_text_view);
            // An empty or null title hides the view instead of leaving an empty gap.
            if (TextUtils.isEmpty(module.about.title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(module.about.title);
            }

            // The last-modified view is only made visible here; when modified is null it keeps the
            // visibility set by the layout.
            if (module.about.modified != null) {
                StringBuilder lastModified = new StringBuilder(getResources().getString(R.string.common_last_modified));
                // Builds text such as "<label>: <date>", with the label from resources and the
                // date formatted by DateHelper with its flag set to true.
                lastModified.append(": ").append(DateHelper.formatDate(getContext(), module.about.modified, true));

                lastModifiedTextView = view.findViewById(R.id.last_modified_text_view);
                lastModifiedTextView.setText(lastModified);
                lastModifiedTextView.setVisibility(View.VISIBLE);
            }

            descriptionTextView = view.findViewById(R.id.description_text_view);
            if (TextUtils.isEmpty(module.about.description)) {
                descriptionTextView.setVisibility(View.GONE);
            } else {
                TextViewHelper.setLinkifiedText(descriptionTextView, module.about.description, true);
            }
        }

        // Logged on every view creation, whether or not a module was supplied.
        UtilAnalytics.logScreen(getContext(), "MOMENTS_ABOUT");
    }
}
