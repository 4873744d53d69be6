/*
 * Extra profile field with its label, key, placeholder, current value and editability flag.
 */
package nl.alvinor.socie.model.modules.memberships;

public class MembershipExtraField {
    public String _id;
    public String fieldName;
    public String key;
    public String placeholder;
    public String value;
    public boolean isEditable;
}
