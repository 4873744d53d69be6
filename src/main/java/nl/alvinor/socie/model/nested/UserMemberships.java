/*
 * Groups a list of membership entries with one community summary and one customization block, all
 * held in public fields.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.login.CustomizationColors;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

/**
 * Serializing this object requires every nested field type to be Serializable as well.
 */
public class UserMemberships implements Serializable {

    /**
     * Each entry carries a guest flag, an email address and an AppendedMembership.
     */
    public List<MembershipsAvailableMembership> memberships;
    public MembershipsAvailableCommunity community;
    public MembershipsAvailableCustomization customization;


    public static class MembershipsAvailableCommunity implements Serializable {
        private static final long serialVersionUID = 1092834638875867388L;

        public String _id;
        public String name;
        public boolean isGuestAllowed;
    }

    public static class MembershipsAvailableCustomization implements Serializable {

        private static final long serialVersionUID = -373748119912396535L;

        public CustomizationColors colors;
        /**
         * A map of maps of strings; nothing here fixes what the outer or inner keys stand for.
         */
        public Map<String, Map<String, String>> images;

    }

    /**
     * Unlike the two classes above, it declares no serialVersionUID, so the JVM computes one from
     * the class shape.
     */
    public static class MembershipsAvailableMembership implements Serializable {
        public boolean isGuest;
        public String emailAddress;
        public AppendedMembership appendedMembership;
    }
}
