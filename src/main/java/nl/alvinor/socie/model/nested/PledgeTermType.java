package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A payment term offered by the pledge settings.
 */
public class PledgeTermType implements Serializable {
}
