/*
 * Person details sent when updating a membership. The birth date is a plain string, the photo is
 * given by an image id and a photo string, and gender uses MembershipGender.
 */
package nl.alvinor.socie.model.modules.memberships;

public class MembershipPersonInput {
    public String firstName;
    public String middleName;
    public String lastName;
    public String emailAddress;
    public String mobileNumber;
    public String phoneNumber;
    public String birthDate;
    public String image_id;
    public String photo;
    public MembershipGender gender;
    public String about;
}
