package nl.alvinor.socie.model.login;

import java.io.Serializable;

/**
 * A community's colours as hex strings such as "#1A2B3C".
 */
public class CustomizationColors implements Serializable {

    public String primary;
    /**
     * Strings, not colour ints; parse them before use.
     */
    public String secondary;
}
