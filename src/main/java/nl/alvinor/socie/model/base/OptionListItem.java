/*
 * Immutable option row; the shorter constructors chain into the full one, filling defaults for the
 * sub-label and type.
 */
package nl.alvinor.socie.model.base;

import nl.alvinor.socie.model.modules.memberships.ExtraField;

public class OptionListItem {

    private int iconId;
    private String label;
    private String subLabel;
    private ExtraField.Type type;

    public OptionListItem(int id, String label) {
        // subLabel defaults to an empty string, not null.
        this(id, label, "");
    }

    public OptionListItem(int id, String label, String subLabel) {
        // type defaults to ExtraField.Type.TEXT.
        this(id, label, subLabel, ExtraField.Type.TEXT);
    }

    public OptionListItem(int id, String label, String subLabel, ExtraField.Type type) {
        // The constructor's id parameter is stored as iconId.
        this.iconId = id;
        this.label = label;
        this.subLabel = subLabel;
        this.type = type;
    }

    public int getIconId() {
        return iconId;
    }

    public String getLabel() {
        return label;
    }

    public String getSubLabel() {
        return subLabel;
    }

    public ExtraField.Type getType() {
        return type;
    }

}
