/*
 * Exposes a GenericListWidget of elements E and sets one up when handed it.
 */
package nl.alvinor.socie.fragment.base.interfaces;

import nl.alvinor.socie.widget.list.GenericListWidget;

public interface GenericListWidgetInitializer<E> {
    GenericListWidget<E> getListWidget();
    void initListWidget(GenericListWidget<E> listWidget);
}
