package nl.alvinor.socie.model.partners.allunited;

/**
 * The address of the member's hockey match form (DWF) page.
 */
public class HockeyDwf {

    /**
     * Only the page's address is kept here.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
