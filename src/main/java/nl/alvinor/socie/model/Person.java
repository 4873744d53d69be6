/*
 * Holds a person's profile as public fields, except birthDate, which is exposed only as a parsed
 * Joda DateTime.
 */
package nl.alvinor.socie.model;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Person {

    public String image_id;
    public MembershipGender gender;
    public String firstName;
    public String middleName;
    public String lastName;
    private String birthDate;
    public String photo;
    public String phoneNumber;
    public String mobileNumber;
    public String iban;
    public String emailAddress;
    public String about;

    /**
     * Parses birthDate against a fixed pattern on each call; the 'Z' is a literal, not a zone.
     * "1990-05-14T00:00:00.000Z" yields midnight in the JVM default zone, and any other format
     * throws IllegalArgumentException.
     */
    public DateTime getBirthDate() {
        if (birthDate != null) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            return formatter.parseDateTime(birthDate);
        }
        return null;
    }

}
