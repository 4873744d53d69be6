package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.List;

/**
 * One input of an AllUnited profile form. name is the key of the value in the member's data;
 * type is for example "text", "image" or "options"; visualSize is the share of the row's width.
 */
public class AllUnitedFieldRow implements Serializable {

    private String name;
    private String type;
    private String label;
    /**
     * A share of the row's width, so two inputs of 0.5 each fill one row side by side.
     */
    private float visualSize;
    /**
     * Only meaningful when type is "options".
     */
    private List<ValueLabel> options;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public float getVisualSize() {
        return visualSize;
    }

    public List<ValueLabel> getOptions() {
        return options;
    }
}
