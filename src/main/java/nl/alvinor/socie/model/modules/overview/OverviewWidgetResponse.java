/*
 * Serves as the base of every overview widget response and lets Jackson pick the concrete subclass
 * from a type name in the JSON. Each subtype is registered under a string from
 * OverviewWidgetType.Constants, so the enum, the constants and this mapping must change together
 * when a widget kind is added. Every subclass inherits an order number, a module id and a title.
 */
package nl.alvinor.socie.model.modules.overview;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Reads the type property as a logical name; when the name is missing or not registered, Jackson
 * falls back to this base class, so such widgets still parse but keep only the shared fields.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        defaultImpl = OverviewWidgetResponse.class,
        property = "type"
)
@JsonSubTypes({
        // For example, JSON with type "EVENTS_NOW" becomes an EventsNowWidgetResponse and
        // "SPONSOR" becomes a SponsorWidgetResponse; nineteen names are mapped, one per enum kind.
        @JsonSubTypes.Type(value = NewsWidgetResponse.class, name = OverviewWidgetType.Constants.NEWS_VALUE),
        @JsonSubTypes.Type(value = DocumentsWidgetResponse.class, name = OverviewWidgetType.Constants.DOCUMENTS_VALUE),
        @JsonSubTypes.Type(value = AlbumsWidgetResponse.class, name = OverviewWidgetType.Constants.ALBUMS_VALUE),
        @JsonSubTypes.Type(value = MomentsWidgetResponse.class, name =OverviewWidgetType.Constants.MOMENTS_VALUE),
        @JsonSubTypes.Type(value = SocialMediaWidgetResponse.class, name = OverviewWidgetType.Constants.SOCIAL_MEDIA_VALUE),
        @JsonSubTypes.Type(value = EventsWidgetResponse.class, name =OverviewWidgetType.Constants.EVENTS_VALUE),
        @JsonSubTypes.Type(value = ActionMenuWidgetResponse.class, name =OverviewWidgetType.Constants.ACTION_MENU_VALUE),
        @JsonSubTypes.Type(value = ImageWidgetResponse.class, name =OverviewWidgetType.Constants.IMAGE_VALUE),
        @JsonSubTypes.Type(value = EventsNowWidgetResponse.class, name =OverviewWidgetType.Constants.EVENTS_NOW_VALUE),
        @JsonSubTypes.Type(value = MessageWidgetResponse.class, name =OverviewWidgetType.Constants.MESSAGE_VALUE),
        @JsonSubTypes.Type(value = EventsRegisterWidgetResponse.class, name =OverviewWidgetType.Constants.EVENTS_REGISTER_VALUE),
        @JsonSubTypes.Type(value = SponsorWidgetResponse.class, name =OverviewWidgetType.Constants.SPONSOR_VALUE),
        @JsonSubTypes.Type(value = AllUnitedTennisCourtWidgetResponse.class, name =OverviewWidgetType.Constants.ALLUNITED_TENNIS_COURT_STATUS_VALUE),
        @JsonSubTypes.Type(value = AllUnitedTeamsWidgetResponse.class, name =OverviewWidgetType.Constants.ALLUNITED_TEAMS_VALUE),
        @JsonSubTypes.Type(value = PrimaryGroupsWidgetResponse.class, name =OverviewWidgetType.Constants.PRIMARY_GROUPS_VALUE),
        @JsonSubTypes.Type(value = GroupsWidgetResponse.class, name =OverviewWidgetType.Constants.GROUPS_VALUE),
        @JsonSubTypes.Type(value = DiscoverGroupsWidgetResponse.class, name =OverviewWidgetType.Constants.DISCOVER_GROUPS_VALUE),
        @JsonSubTypes.Type(value = BirthdaysWidgetResponse.class, name =OverviewWidgetType.Constants.BIRTHDAYS_VALUE),
        @JsonSubTypes.Type(value = MyEventsWidgetResponse.class, name =OverviewWidgetType.Constants.MY_EVENTS)
})
public class OverviewWidgetResponse implements Serializable {

    // A primitive, so a widget whose JSON omits it gets order number 0.
    public int orderNumber;
    public String module_id;
    public String title;
}
