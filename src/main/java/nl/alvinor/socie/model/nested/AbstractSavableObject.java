package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the stored documents: the id and the server's created and modified dates.
 */
public abstract class AbstractSavableObject implements Serializable {
    private String _id;
    private Date created;
    /**
     * modified has only a getter, unlike _id and created, so it keeps the value that arrived.
     */
    private Date modified;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }
}
