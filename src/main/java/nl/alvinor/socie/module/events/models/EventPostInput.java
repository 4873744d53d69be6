/*
 * Request body for creating an event, with nested types for the repeat rule and the registration
 * settings. The Registration constructor turns an existing event's registration into this body
 * form, writing both dates as UTC text and the group list as an array. Boxed fields let any
 * setting stay null.
 */
package nl.alvinor.socie.module.events.models;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventPostInput {
    public String name;
    public KeyId[] images;
    public String beginDate;
    public String endDate;
    public Registration registration;
    public String description;
    public String location;
    public Attachment[] files;
    public String articleUrl;

    /**
     * Both fields are left out when this body is turned into a patch body.
     */
    public Boolean postOnTimeline;
    public Repeat repeat;

    public static class Repeat {
        public EventRepeatType type;
        /**
         * Kept as text, like the other dates in this body, not as a date object.
         */
        public String endDate;
    }

    /**
     * Mirrors the event model's registration, but with dates as strings and groups as an array.
     */
    public static class Registration {
        public String beginDate;
        public String endDate;
        public String type;
        public String url;
        public Boolean isAnonymous;
        public Boolean categoryPresent;
        public Boolean categoryAbsent;
        public Boolean categoryMaybe;
        public Boolean categoryPresentLimited;
        public Boolean categoryAbsentLimited;
        public Boolean categoryMaybeLimited;
        public Integer categoryPresentMax;
        public Integer categoryAbsentMax;
        public Integer categoryMaybeMax;
        public Boolean isRegistrableBySuperior;
        public KeyId[] groups;

        public Registration(Event.Registration registration) {
            if (registration.getBeginDate() != null) {
                // The value is read by Joda's object constructor, shifted to UTC and printed with
                // milliseconds and a literal Z; a local time of 14:30:00 at UTC+2 becomes
                // "...T12:30:00.000Z".
                beginDate = new DateTime(registration.getBeginDate()).withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }

            // Like beginDate, endDate is only converted when present.
            if (registration.getEndDate() != null) {
                endDate = new DateTime(registration.getEndDate()).withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }

            type = registration.getType();
            url = registration.getUrl();
            isAnonymous = registration.isAnonymous();
            categoryPresent = registration.isCategoryPresent();
            categoryAbsent = registration.isCategoryAbsent();
            categoryMaybe = registration.isCategoryMaybe();
            categoryPresentLimited = registration.isCategoryPresentLimited();
            categoryAbsentLimited = registration.isCategoryAbsentLimited();
            categoryMaybeLimited = registration.isCategoryMaybeLimited();
            categoryPresentMax = registration.getCategoryPresentMax();
            categoryAbsentMax = registration.getCategoryAbsentMax();
            categoryMaybeMax = registration.getCategoryMaybeMax();
            isRegistrableBySuperior = registration.isRegistrableBySuperior();
            // A null group collection leaves the array null; an empty one gives an empty array.
            if (registration.getGroups() != null) {
                groups = registration.getGroups().toArray(new KeyId[0]);
            }
        }
    }
}
