package nl.alvinor.socie.model.modules;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A banner advertisement shown in the listed modules. status is VISIBLE, CUSTOM (visible between
 * beginDate and endDate) or another value that hides it.
 */
public class Advertisement extends AbstractSavableObject {

    private String image_id;
    private String url;
    /**
     * A string, not an enum, so an unknown status still parses and counts as hidden.
     */
    private String status;
    /**
     * Only used with status CUSTOM, as the window in which the banner shows.
     */
    private Date beginDate;
    private Date endDate;
    /**
     * Ids of the modules the banner is shown in.
     */
    private List<KeyId> modules;

    public String getImage_id() {
        return image_id;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<KeyId> getModules() {
        return modules;
    }
}
