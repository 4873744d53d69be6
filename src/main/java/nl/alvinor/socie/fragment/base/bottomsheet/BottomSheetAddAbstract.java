/*
 * Template for full-screen sheets that list items of type E and offer an add button with a
 * description. onCreateView inflates the add layout. onViewCreated binds its views and then calls
 * init, setupToolbar and setupList in that order, so all three can use the bound views. Unlike
 * AbstractBaseBottomSheetFullScreen, it does no toolbar wiring itself and leaves that to
 * setupToolbar.
 */
package nl.alvinor.socie.fragment.base.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.widget.list.GenericStretchedListWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public abstract class BottomSheetAddAbstract<E> extends AbstractBottomSheetFullScreen {

    protected BottomSheetToolbar bottomSheetToolbar;
    protected GenericStretchedListWidget<E> stretchedListWidget;
    protected Button addButton;
    protected TextView description;
    protected View.OnClickListener onClickListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's view is discarded; only the add layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.bottom_sheet_add, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bottomSheetToolbar = view.findViewById(R.id.toolbar);
        stretchedListWidget = view.findViewById(R.id.attachments_list_widget);
        addButton = view.findViewById(R.id.add_attachment_button);
        description = view.findViewById(R.id.description_text_view);

        init();
        setupToolbar();
        setupList();
    }

    /**
     * Takes a View so it can serve as a click listener, for example for a toolbar button.
     */
    protected void onCancel(View view) {
        cancel();
    }

    protected void setOnClickListener(View.OnClickListener clickListener) {
        addButton.setOnClickListener(clickListener);
    }

    protected void setDescription(CharSequence descriptionText) {
        description.setText(descriptionText);
    }

    protected void setDescriptionColor(int color) {
        description.setTextColor(color);
    }

    /**
     * Shows the advert sheet. Users with the admin role get a button text that points to app
     * management.
     */
    protected void showSociePlusScreen(View view) {
        BottomSheetSocieAdvert advertScreen = new BottomSheetSocieAdvert(view.getContext());

        if (SocieAuthHandler.getInstance().hasRole("admin")) {
            advertScreen.setMoreInfoButtonText(R.string.common_to_app_management);
        }

        advertScreen.show();
    }

    protected abstract void init();

    protected abstract void setupToolbar();

    protected abstract void setupList();

    protected abstract void onSave(View buttonView);


    protected abstract void updateContent(List<E> netChanges);

    protected abstract void setDescriptionVisibility(List<E> items);

}
