package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A way of paying a pledge offered by the pledge settings.
 */
public class PledgePaymentType implements Serializable {
}
