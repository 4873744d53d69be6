/*
 * Request body for changing an existing event, copied field by field from a post body.
 */
package nl.alvinor.socie.module.events.models;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.nested.KeyId;

public class EventPatchInput {

    public String name;
    public KeyId[] images;
    public String beginDate;
    public String endDate;
    public EventPostInput.Registration registration;
    public String description;
    public String location;
    public Attachment[] files;
    public String articleUrl;

    /**
     * The repeat rule and timeline flag of the post body are not copied, and the registration
     * object is shared by reference rather than duplicated.
     */
    public EventPatchInput(EventPostInput eventPostInput) {
        name = eventPostInput.name;
        // A null image list becomes an empty array, while a null file list stays null.
        images = eventPostInput.images != null ? eventPostInput.images : new KeyId[0];
        beginDate = eventPostInput.beginDate;
        endDate = eventPostInput.endDate;
        registration = eventPostInput.registration;
        description = eventPostInput.description;
        location = eventPostInput.location;
        files = eventPostInput.files;
        articleUrl = eventPostInput.articleUrl;
    }

}
