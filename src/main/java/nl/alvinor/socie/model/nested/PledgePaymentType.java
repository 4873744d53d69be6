package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A way of paying a pledge offered by the pledge settings. The id is what a submitted pledge
 * names as its payment.
 */
public class PledgePaymentType implements Serializable {

    /**
     * Compare payment types by id; the name is only shown.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
