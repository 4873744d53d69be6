/*
 * Key-value profile items from an external source, or an error message.
 */
package nl.alvinor.socie.model.modules.memberships;

import java.util.HashMap;

public class ExternalProfileData {
    public HashMap<String, Object> items;
    public String errorMessage;
}
