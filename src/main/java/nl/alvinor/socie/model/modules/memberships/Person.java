/*
 * Person details of a membership. The birth date is kept as a raw string and parsed only when
 * requested.
 */
package nl.alvinor.socie.model.modules.memberships;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class Person {
    public String firstName;
    public String middleName;
    public String lastName;
    public String emailAddress;
    public String mobileNumber;
    public String phoneNumber;
    private String birthDate;
    public String image_id;
    public MembershipGender gender;
    public String about;
    public String iban;
    public String photo;

    /**
     * Parses the stored timestamp and keeps only the date. For example, "1990-05-17T00:00:00.000Z"
     * gives 1990-05-17. The Z is matched as a literal, so no time-zone conversion happens. Returns
     * null when unset, and Joda throws on any other format.
     */
    public LocalDate getBirthDate() {
        if (birthDate != null)
            return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parseLocalDate(birthDate);
        return null;
    }
}
