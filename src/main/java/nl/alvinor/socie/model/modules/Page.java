package nl.alvinor.socie.model.modules;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A page within a module, such as a tab of documents, albums or events; color is a hex string.
 */
public class Page extends AbstractSavableObject {

    private String name;
    private String module_id;
    /**
     * A hex string; parse it before using it as a colour int.
     */
    private String color;

    public String getName() {
        return name;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getColor() {
        return color;
    }
}
