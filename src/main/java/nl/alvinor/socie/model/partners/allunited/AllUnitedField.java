package nl.alvinor.socie.model.partners.allunited;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.AllUnitedFieldRow;

/**
 * A block of an AllUnited profile form: a label and its rows, each row holding one or more inputs
 * side by side.
 */
public class AllUnitedField implements Serializable {

    private String blockLabel;
    /**
     * Each array is one row, and its inputs share the width by their visualSize.
     */
    private List<AllUnitedFieldRow[]> blockRows;

    public String getBlockLabel() {
        return blockLabel;
    }

    public List<AllUnitedFieldRow[]> getBlockRows() {
        return blockRows;
    }
}
