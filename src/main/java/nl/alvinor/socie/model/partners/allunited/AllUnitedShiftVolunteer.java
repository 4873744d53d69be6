/*
 * Describes one volunteer on a shift: external reference, name, function id, released flag, an
 * optional group and a public appended membership.
 */
package nl.alvinor.socie.model.partners.allunited;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class AllUnitedShiftVolunteer {

    private String externalReference;
    private String name;
    private String functionId;
    private boolean isReleased;
    /**
     * Stays null when the volunteer has no group; hasGroup reports exactly this.
     */
    private AppendedGroup appendedGroup;

    public String getFunctionId() {
        return functionId;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public String getName() {
        return name;
    }

    public AppendedGroup getAppendedGroup() {
        return appendedGroup;
    }

    /**
     * True only when appendedGroup is set; call it before using getAppendedGroup, which returns
     * null otherwise.
     */
    public boolean hasGroup() {
        return (appendedGroup != null);
    }

    /**
     * Public and writable, unlike the private fields above, which have getters only.
     */
    public AppendedMembership appendedMembership;
}
