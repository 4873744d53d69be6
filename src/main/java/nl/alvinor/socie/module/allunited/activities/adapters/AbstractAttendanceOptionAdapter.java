/*
 * Base for the attendance detail lists that show one titled section of icon-and-value rows.
 * Subclasses turn an AllUnitedActivityAttendance into OptionListItem rows in setContent and hand
 * them, with a header string, to setItems. The divided base adapter then uses onCreateHeader and
 * onBindHeader for the header and onCreateItem and onBindItem for each row. The Context given to
 * the constructor is kept for colors and strings.
 */
package nl.alvinor.socie.module.allunited.activities.adapters;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.CustomRecycleDividedAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.base.OptionListItem;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.donations.models.HeaderItem;
import nl.alvinor.socie.module.donations.models.ListItem;
import nl.alvinor.socie.widget.button.option.GenericInfoOptionWidget;
import nl.alvinor.socie.widget.text.TextViewRowWidget;

public abstract class AbstractAttendanceOptionAdapter extends CustomRecycleDividedAdapter<String, OptionListItem> {
    protected Context context;

    public AbstractAttendanceOptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public WidgetViewHolder onCreateItem(ViewGroup parent) {
        // Rows are display-only info widgets with no chevron, no side padding and the icon tinted
        // txtBlue.
        GenericInfoOptionWidget infoOptionWidget = new GenericInfoOptionWidget(parent.getContext());
        infoOptionWidget.hideChevron();
        infoOptionWidget.setContainerPaddingSides(0, 0);
        infoOptionWidget.setIconTextColor(context.getResources().getColor(R.color.txtBlue));
        return new WidgetViewHolder<>(infoOptionWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public WidgetViewHolder onCreateHeader(ViewGroup parent) {
        return new WidgetViewHolder<>(new TextViewRowWidget(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onBindHeader(WidgetViewHolder widgetViewHolder, HeaderItem<String> header, int position) {
        // Headers are always created by onCreateHeader as TextViewRowWidget, so this cast holds.
        TextViewRowWidget rowWidget = (TextViewRowWidget) widgetViewHolder.getWidget();
        rowWidget.setSpacingSidesInPixels(0);
        rowWidget.setTextColor(getContext().getResources().getColor(R.color.txtPrimary));
        rowWidget.setText(header.getContent());
    }

    @Override
    public void onBindItem(WidgetViewHolder widgetViewHolder, ListItem<OptionListItem> item, int position) {
        GenericInfoOptionWidget widget = (GenericInfoOptionWidget) widgetViewHolder.getWidget();
        widget.setIconText(item.getContent().getIconId());
        widget.setTitleText(item.getContent().getLabel());
        widget.setValueText(item.getContent().getSubLabel());
        // The item's type, such as EMAIL or PHONE_NUMBER in the contact adapter, is handed to the
        // widget along with the texts.
        widget.setType(item.getContent().getType());
    }

    /**
     * Each subclass decides which rows to build from the attendance, and both shown subclasses
     * accept a null attendance.
     */
    public abstract void setContent(AllUnitedActivityAttendance attendance);


    public void setItems(String header, ArrayList<OptionListItem> items) {
        // A one-entry LinkedHashMap gives the map-based setItems exactly one section, with header
        // as its title and items as its rows.
        LinkedHashMap<String, List<OptionListItem>> map = new LinkedHashMap<>();
        map.put(header, items);
        setItems(map);
    }

    public Context getContext() {
        return context;
    }
}
