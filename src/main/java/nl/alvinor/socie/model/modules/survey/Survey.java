/*
 * Holds a survey's content and decides whether it is open by comparing its end date with the
 * device clock at the moment of each call. The answer can therefore change between two calls on
 * the same object.
 */
package nl.alvinor.socie.model.modules.survey;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A survey on a page. It is open until its end date; isPublicVoting lets everyone see who voted
 * for what.
 */
public class Survey extends AbstractSavableObject {

    private String title;
    private String body;
    private String articleUrl;
    private String videoUrl;
    private Date endDate;
    private boolean isPublicVoting;
    private List<KeyId> images;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Date getEndDate() {
        return endDate;
    }

    public boolean isPublicVoting() {
        return isPublicVoting;
    }

    public List<KeyId> getImages() {
        return images;
    }

    /**
     * endDate must be set, since it is dereferenced. With an end of 12:00 and a clock at 12:01,
     * before is true, so the survey is closed. In the exact end millisecond, before is false, so
     * it is still open.
     */
    public boolean isClosed() {
        return endDate.before(new Date());
    }

    /**
     * The exact negation of isClosed, so the two never agree.
     */
    public boolean isOpen() {
        return !isClosed();
    }
}
