/*
 * Serializable snapshot of an event in public fields: ids, name, begin and end dates, owning
 * module and page, and image keys.
 */
package nl.alvinor.socie.model.modules.events;

import java.io.Serializable;
import java.util.Date;

import nl.alvinor.socie.model.nested.KeyId;

public class AppendedEvent implements Serializable {
    private static final long serialVersionUID = 4533156468473880411L;

    public String _id;
    public String name;

    public Date beginDate;
    public Date endDate;

    public String module_id;
    public String page_id;

    public KeyId[] images;

}
