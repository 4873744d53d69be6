/*
 * Serializable birthday entry for a membership, carrying comment and like counts. Both Date fields
 * are read as Joda LocalDate values through getters that return null when the field is unset.
 */
package nl.alvinor.socie.model.modules;

import java.io.Serializable;
import java.util.Date;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class Birthday implements Serializable {

    public AppendedMembership appendedMembership;
    public String membership_id;
    public Date birthday;
    public String birthdayString;
    public Date birthDate;
    public int commentCount;
    public int likeCount;

    public LocalDate getBirthday() {
        return (birthday != null) ? new LocalDate(birthday) : null;
    }

    public void setBirthday(DateTime date) {
        // A null date throws NullPointerException here because toDate is called on it directly.
        birthday = date.toDate();
    }

    public LocalDate getBirthDate() {
        return (birthDate != null) ? new LocalDate(birthDate) : null;
    }
}
