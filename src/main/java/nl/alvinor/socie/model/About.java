package nl.alvinor.socie.model;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * The about text of a module, shown above its items.
 */
public class About implements Serializable {
    /**
     * Serializable so it can travel in a Bundle; Joda DateTime is Serializable too.
     */
    public String title;
    public String description;
    public DateTime modified;
}
