/*
 * Models one notification: an id, community, message, send date, images and an ObjectReference
 * naming the content it concerns. All fields are public and may be null. The only logic converts
 * the stored Date to a Joda DateTime on read.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class Notification implements Serializable {
    public String _id;
    public String community_id;
    public String message;
    public Date sendDate;
    public ObjectReference objectReference;
    public List<KeyId> images;

    /**
     * Shares its name with the public Date field but returns a new Joda DateTime on each call, or
     * null when sendDate is unset.
     */
    public DateTime getSendDate() {
        if (sendDate != null) {
            return new DateTime(sendDate);
        }
        return null;

    }

    /**
     * Every field is optional and nothing here checks which are filled, so readers must null-check
     * each id or membership before use.
     */
    public static class ObjectReference implements Serializable {
        public String categoryType;
        public String membership_id;
        public String module_id;
        public String news_id;
        public String event_id;
        public String photo_id;
        public String moment_id;
        public String group_id;
        public String birthdayName;
        public String birthdayMembership_id;
        public String senderName;
        public String senderMembership_id;
        public String contentEmoji;
        public String contentTitle;
        public String page_id;
        public String document_id;
        public String messageKey;
        public String messageValue;
        public String moduleType;
        public String donation_id;
        public String album_id;
        public String survey_id;
        public String moduleName;
        public AppendedMembership senderAppendedMembership;
        public AppendedMembership birthdayAppendedMembership;
    }
}
