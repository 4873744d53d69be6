/*
 * Serializable module website entry: name, page reference, URL and two flags for external display.
 */
package nl.alvinor.socie.model.modules;

import java.io.Serializable;

public class Website implements Serializable {
    public String name;
    public String page_id;
    public String url;
    public boolean openUrlExternal;
    public boolean hideUrlExternal;
}
