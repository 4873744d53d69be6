/*
 * Plain Serializable holder of a postal address, split into five public string fields with no
 * logic.
 */
package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.io.Serializable;

public class CompetitionAddress implements Serializable {

    public String street;
    public String houseNumber;
    public String postalCode;
    public String city;
    public String countryCode;

}
