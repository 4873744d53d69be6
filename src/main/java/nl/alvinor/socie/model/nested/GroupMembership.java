package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Entry of a group's member list. For an event group, category is the member's answer (PRESENT,
 * ABSENT or MAYBE) and comment the remark given with it.
 */
public class GroupMembership implements Serializable {

    private String membership_id;
    /**
     * A plain string, not an enum, so compare it by text; other kinds of group may carry other
     * values or none.
     */
    private String category;
    private String comment;

    public String getMembership_id() {
        return membership_id;
    }

    public String getCategory() {
        return category;
    }

    public String getComment() {
        return comment;
    }
}
