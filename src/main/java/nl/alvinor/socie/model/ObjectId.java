package nl.alvinor.socie.model;

import java.io.Serializable;

/**
 * Id of an item the server has just created, changed or removed.
 */
public class ObjectId implements Serializable {
    /**
     * _id matches the server's JSON key and is kept as it is.
     */
    public String _id;
}
