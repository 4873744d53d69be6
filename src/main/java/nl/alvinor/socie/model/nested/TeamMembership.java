/*
 * Plain data holder pairing an external reference string with a function string, each read and
 * written through a getter and setter without any checks.
 */
package nl.alvinor.socie.model.nested;

public class TeamMembership {
    private String externalReference;
    private String function;

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
