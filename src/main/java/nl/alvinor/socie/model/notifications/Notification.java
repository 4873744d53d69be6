/*
 * Holds one notification: id, community id, send date, message text, images and an ObjectReference
 * that says what it points to. getSendDate wraps the stored java.util.Date in a Joda DateTime.
 * ObjectReference gathers many optional id strings, appended membership and group objects, a
 * module type and a message key, all in public fields with no checks.
 */
package nl.alvinor.socie.model.notifications;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.events.EventGroupMembershipCategory;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class Notification implements Serializable {

    public String _id;
    public String community_id;
    public Date sendDate;
    public String message;
    public ObjectReference objectReference;
    public List<KeyId> images;

    /**
     * Builds a new DateTime from the Date on each call, in the default time zone; it returns null
     * when no date is set instead of throwing.
     */
    public DateTime getSendDate() {
        if (sendDate != null)
            return new DateTime(sendDate);
        else
            return null;
    }

    /**
     * Every field is public and unchecked, and any of them may be null.
     */
    public static class ObjectReference implements Serializable {
        public String module_id;
        public String page_id;
        public String photo_id;
        public String event_id;
        public String album_id;
        public String comment_id;
        public String membership_id;
        public String group_id;
        public String survey_id;
        public String document_id;
        public String moment_id;
        public String news_id;
        public String donation_id;
        /**
         * Id strings sit beside their appended objects, such as senderMembership_id and
         * senderAppendedMembership; each is set on its own, so either can be null while the other
         * is filled.
         */
        public String senderMembership_id;
        public AppendedMembership senderAppendedMembership;
        public String postedInGroup_id;
        public AppendedGroup postedInAppendedGroup;
        public String parentSenderMembership_id;
        public AppendedMembership parentSenderAppendedMembership;
        public String moduleName;
        public ModuleType moduleType;
        public NotificationMessageKey messageKey;
        /**
         * Still a public field that can be read and written despite the deprecation mark.
         */
        @Deprecated public String messageValue;
        public String contentTitle;
        public String contentEmoji;
        public String senderName;
        /**
         * Kept as a string, so any arithmetic needs parsing first.
         */
        public String moreCount;
        public String birthdayName;
        public String birthdayMembership_id;
        public AppendedMembership birthdayAppendedMembership;
        public AppendedGroup appendedGroup;
        public EventGroupMembershipCategory categoryType;
    }
}
