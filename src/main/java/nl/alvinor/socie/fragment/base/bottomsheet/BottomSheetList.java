/*
 * Full-screen bottom sheet that shows a generic list of E items under a toolbar. It inflates the
 * list layout. After the base class looks up and later wires any view with id toolbar, this class
 * binds its own toolbar and the list, and init adds a DisableScrollOnParentListener to the list.
 */
package nl.alvinor.socie.fragment.base.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.interfaces.GenericListWidgetInitializer;
import nl.alvinor.socie.listeners.DisableScrollOnParentListener;
import nl.alvinor.socie.widget.list.GenericListWidget;
import nl.alvinor.socie.widget.list.GenericStretchedListWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class BottomSheetList<E> extends AbstractBaseBottomSheetFullScreen implements GenericListWidgetInitializer<E> {

    private BottomSheetToolbar bottomSheetToolbar;
    private GenericStretchedListWidget<E> listWidget;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.bottom_sheet_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getBottomSheetToolbar returns this view, which is found by a different id from the one
        // the base class wires in init.
        this.bottomSheetToolbar = view.findViewById(R.id.bottomSheetToolbar);
        this.listWidget = view.findViewById(R.id.generic_list_widget);
    }

    @Override
    public void init() {
        // Calls super first, so the toolbar is wired before the list is set up.
        super.init();

        initListWidget(listWidget);
    }

    @Override
    public void initListWidget(GenericListWidget<E> listWidget) {
        listWidget.addOnItemTouchListener(new DisableScrollOnParentListener());
    }

    @Override
    public BottomSheetToolbar getBottomSheetToolbar() {
        return bottomSheetToolbar;
    }

    @Override
    public GenericStretchedListWidget<E> getListWidget() {
        return listWidget;
    }

    /**
     * Takes a color resource id and resolves it through the context, so the sheet must be
     * attached.
     */
    public void setListBackGroundColor(int color) {
        listWidget.setBackgroundColor(this.getContext().getResources().getColor(color));
    }

}
