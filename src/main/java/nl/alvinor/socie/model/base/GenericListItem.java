/*
 * Plain mutable holder for one generic list row, with public fields and no validation.
 */
package nl.alvinor.socie.model.base;

public class GenericListItem {
    public String title;
    public String infoText;
    /**
     * This is an Integer, so null can stand for no right icon.
     */
    public Integer rightIcon;
    public IconViewGroupItem iconViewGroupItem;
    public boolean hasInfoIcon;

    public GenericListItem(String title, IconViewGroupItem iconViewGroupItem, Integer rightIcon) {
        this.title = title;
        this.iconViewGroupItem = iconViewGroupItem;
        this.rightIcon = rightIcon;
    }

    public GenericListItem() {

    }
}
