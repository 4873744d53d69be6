package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A payment term offered by the pledge settings, such as monthly. The id is what a submitted
 * pledge names as its terms; count is the number of payments a year, which splits the amount.
 */
public class PledgeTermType implements Serializable {

    private String id;
    private String name;
    /**
     * With count 12, a pledge of 120 comes to 10 per payment. A count of 0 must not be used as a
     * divisor.
     */
    private int count;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
