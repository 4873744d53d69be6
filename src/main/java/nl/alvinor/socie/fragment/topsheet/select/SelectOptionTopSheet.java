/*
 * Full-screen top sheet that shows a header and a vertical list of selectable options, one row per
 * SelectOption. Views are looked up in onViewCreated and the rows are built in onStart, so options
 * set earlier are only stored and drawn later. Each rebuild clears the container and recreates
 * every row from the current list. A row click is forwarded to its SelectOption.
 */
package nl.alvinor.socie.fragment.topsheet.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.topsheet.base.AbstractTopSheetFullscreen;
import nl.alvinor.socie.widget.OptionWidget;

public class SelectOptionTopSheet extends AbstractTopSheetFullscreen {

    private TextView iconTextView;
    private TextView labelTextView;
    private LinearLayout optionsContainer;

    /**
     * Starts empty, so a rebuild before setOptions draws no rows. setOptions stores the caller's
     * list reference instead of a copy.
     */
    private ArrayList<SelectOption> options = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass's returned view is discarded; this inflated layout is what the sheet
        // shows.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.widget_select_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iconTextView = view.findViewById(R.id.module_icon);
        labelTextView = view.findViewById(R.id.module_title);
        optionsContainer = view.findViewById(R.id.select_options);
    }

    @Override
    public void onStart() {
        super.onStart();
        initHeader(iconTextView, labelTextView);
        // Runs on every start, so rows are rebuilt from the current options each time the sheet
        // starts.
        initOptionsList(optionsContainer);
    }

    public void initHeader(TextView iconTextView, TextView labelTextView) {
        iconTextView.setVisibility(View.VISIBLE);
        labelTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter is not used; rows go into the field set in onViewCreated.
     */
    public void initOptionsList(LinearLayout optionsContainer) {
        updateOptionsContainer();
    }

    public void updateOptionsContainer() {
        updateOptionsContainer(options);
    }

    protected void updateOptionsContainer(ArrayList<SelectOption> options) {
        // Before onViewCreated the container is null and nothing is drawn; onStart draws the rows
        // later.
        if (optionsContainer != null) {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            optionsContainer.removeAllViews();
            for (SelectOption option : options) {
                OptionWidget optionWidget = new OptionWidget(getContext());
                optionWidget.setBackgroundColor(getResources().getColor(R.color.white));
                optionWidget.setText(option.getText());
                optionWidget.setChecked(option.isSelected());

                // The click does not change the option's selected flag, so the listener gets the
                // value the option held when it was drawn or last set.
                optionWidget.setOnClickListener(view -> option.onClick());
                optionsContainer.addView(optionWidget);
            }
        }
    }

    public void setIcon(int resId) {
        iconTextView.setText(resId);
    }

    public void setLabel(String text) {
        if (text != null && labelTextView != null) {
            labelTextView.setText(text);
        }
    }

    public void setLabel(int resId) {
        labelTextView.setText(resId);
    }

    public void setOptions(ArrayList<SelectOption> options) {
        this.options = options;
        updateOptionsContainer();
    }

    public TextView getIcon() {
        return iconTextView;
    }

    public TextView getLabel() {
        return labelTextView;
    }
}
