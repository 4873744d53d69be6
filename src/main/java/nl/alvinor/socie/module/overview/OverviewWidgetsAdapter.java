/*
 * A RecyclerView adapter that shows a vertical list of mixed overview widgets, one item per widget
 * response object. setWidgets fills the backing list, dropping events widgets that have nothing to
 * show, and then refreshes the whole list. getItemViewType maps each response class to an int
 * code. onCreateViewHolder turns that code into the matching widget View and holder, and
 * onBindViewHolder casts the holder and the response back and passes the response to the widget's
 * setWidget. The widget list, one RecycledViewPool handed to the list-style widgets, and the
 * module id given to the sponsor widget are the state shared across these callbacks.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.helper.EventHelper;
import nl.alvinor.socie.model.modules.overview.AlbumsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.AllUnitedTeamsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.modules.overview.BirthdaysWidgetResponse;
import nl.alvinor.socie.model.modules.overview.DiscoverGroupsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.DocumentsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.EventsNowWidgetResponse;
import nl.alvinor.socie.model.modules.overview.EventsRegisterWidgetResponse;
import nl.alvinor.socie.model.modules.overview.EventsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.GroupsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.ImageWidgetResponse;
import nl.alvinor.socie.model.modules.overview.MessageWidgetResponse;
import nl.alvinor.socie.model.modules.overview.MomentsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.MyEventsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.NewsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.OverviewWidgetResponse;
import nl.alvinor.socie.model.modules.overview.PrimaryGroupsWidgetResponse;
import nl.alvinor.socie.model.modules.overview.SocialMediaWidgetResponse;
import nl.alvinor.socie.model.modules.overview.SponsorWidgetResponse;
import nl.alvinor.socie.module.groups.overview_widgets.GroupsWidget;
import nl.alvinor.socie.module.groups.overview_widgets.PrimaryGroupsWidget;
import nl.alvinor.socie.module.overview.widgets.EventsRegisterWidget;
import nl.alvinor.socie.module.overview.widgets.ImageWidget;
import nl.alvinor.socie.module.overview.widgets.MessageWidget;
import nl.alvinor.socie.module.overview.widgets.SponsorWidget;
import nl.alvinor.socie.module.overview.widgets.list.albums.AlbumsWidget;
import nl.alvinor.socie.module.overview.widgets.list.birthdays.BirthdaysOverviewWidget;
import nl.alvinor.socie.module.overview.widgets.list.discover.DiscoverGroupsWidget;
import nl.alvinor.socie.module.overview.widgets.list.documents.DocumentsWidget;
import nl.alvinor.socie.module.overview.widgets.list.events.EventsWidget;
import nl.alvinor.socie.module.overview.widgets.list.events.MyEventsWidget;
import nl.alvinor.socie.module.overview.widgets.list.eventsnow.EventsNowWidget;
import nl.alvinor.socie.module.overview.widgets.list.moments.MomentsWidget;
import nl.alvinor.socie.module.overview.widgets.list.news.NewsWidget;
import nl.alvinor.socie.module.overview.widgets.list.social.SocialMediaWidget;
import nl.alvinor.socie.module.overview.widgets.setting.AppRatingWidget;
import nl.alvinor.socie.module.overview.widgets.setting.AvatarWidget;
import nl.alvinor.socie.module.overview.widgets.setting.NotificationSettingsWidget;
import nl.alvinor.socie.module.overview.widgets.setting.PushNotificationWidget;
import nl.alvinor.socie.module.overview.widgets.teams.AllUnitedTeamsWidget;
import nl.alvinor.socie.module.overview.widgets.tennis.AllUnitedTennisCourtWidget;

import org.joda.time.DateTime;

/**
 * Holders are typed as the base RecyclerView.ViewHolder because every widget kind has its own
 * unrelated holder class, so binding recovers the concrete type by casting on the view type code.
 */
public final class OverviewWidgetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each code must be distinct, and the same value must be used in getItemViewType,
     * onCreateViewHolder and onBindViewHolder. Codes without private are readable from other
     * classes in this package. Adding a widget kind means a new code, a new branch in all three
     * methods, and usually a new holder class.
     */
    private static final int NEWS_WIDGET_VIEW_TYPE = 1;
    private static final int DOCUMENTS_WIDGET_VIEW_TYPE = 2;
    private static final int ALBUMS_WIDGET_VIEW_TYPE = 3;
    private static final int MOMENTS_WIDGET_VIEW_TYPE = 4;
    private static final int SOCIAL_MEDIA_WIDGET_VIEW_TYPE = 5;
    private static final int EVENTS_WIDGET_VIEW_TYPE = 6;
    static final int IMAGE_WIDGET_VIEW_TYPE = 7;
    static final int EVENTS_NOW_WIDGET_VIEW_TYPE = 8;
    static final int MESSAGE_WIDGET_VIEW_TYPE = 9;
    static final int EVENTS_REGISTER_WIDGET_VIEW_TYPE = 10;
    private static final int SPONSOR_WIDGET_VIEW_TYPE = 11;
    private static final int ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE = 12;
    private static final int ALLUNITED_TEAMS_WIDGET_VIEW_TYPE = 13;

    /**
     * Group-related widget codes, continuing the 1–18 range used for widgets backed by a response
     * object.
     */
    static final int PRIMARY_GROUPS_WIDGET_VIEW_TYPE = 14;
    private static final int GROUPS_WIDGET_VIEW_TYPE = 15;
    private static final int DISCOVER_GROUPS_VIEW_TYPE = 16;

    private static final int BIRTHDAYS_VIEW_TYPE = 17;
    private static final int MY_EVENTS_VIEW_TYPE = 18;

    /**
     * Codes from 101 up mark widgets that take no response data, so onBindViewHolder does nothing
     * for them.
     */
    static final int PUSH_NOTIFICATION_WIDGET_VIEW_TYPE = 101;
    static final int NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE = 102;
    static final int AVATAR_WIDGET_VIEW_TYPE = 103;
    static final int APP_RATING_WIDGET_VIEW_TYPE = 104;

    /**
     * Used only when a SponsorWidget is built, where it is passed to that widget's constructor.
     */
    private final String moduleId;

    /**
     * The backing list; a position in every adapter callback is an index into it. Only setWidgets
     * changes it, by clearing and refilling.
     */
    private final List<OverviewWidgetResponse> widgets = new ArrayList<>();
    /**
     * One pool per adapter instance. It is passed to the constructors of the News, Documents,
     * Albums, Moments, SocialMedia, Events, Groups, DiscoverGroups, Birthdays and MyEvents widgets
     * so they all draw from the same pool.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool;

    public OverviewWidgetsAdapter(String moduleId) {
        // Stable ids must be enabled before any observer is registered, or RecyclerView throws an
        // IllegalStateException. Doing it in the constructor places it before the adapter can be
        // attached. The ids come from getItemId.
        setHasStableIds(true);
        this.moduleId = moduleId;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Replaces the whole content, keeping the incoming order. A null iterable makes the for-each
     * loop throw a NullPointerException after the list has already been cleared, and in that case
     * notifyDataSetChanged is not reached.
     */
    public void setWidgets(Iterable<OverviewWidgetResponse> widgets) {
        this.widgets.clear();
        for (OverviewWidgetResponse newWidget : widgets) {
            // Only events widgets are filtered; every other response is added without checks.
            // Whether a subclass is caught here follows Java instanceof rules, so any subclass of
            // EventsWidgetResponse is filtered too.
            if (newWidget instanceof EventsWidgetResponse) {
                EventsWidgetResponse eventsWidget = (EventsWidgetResponse)newWidget;
                // An events widget with a null events array is dropped entirely rather than shown
                // empty.
                if (eventsWidget.events != null) {
                    // The cutoff is midnight at the start of today in the default time zone,
                    // computed by Joda-Time. For example, a call at 15:30 uses 00:00 of the same
                    // day. The array is wrapped as a list view so EventHelper can count the events
                    // relative to that cutoff.
                    int count = EventHelper.getCountAfterDateTime(Arrays.asList(eventsWidget.events), DateTime.now().withTimeAtStartOfDay());
                    // A count of 0 drops the widget, so an events widget whose events all fall
                    // outside the counted range never reaches the list.
                    if (count > 0) {
                        this.widgets.add(newWidget);
                    }
                }
            } else {
                this.widgets.add(newWidget);
            }
        }
        // Full refresh with no diffing. Because stable ids are enabled, RecyclerView can match
        // existing item views to the new items by getItemId.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every branch creates its widget with the parent's context. Only the list-style widgets
        // get the shared pool, and only the sponsor widget gets moduleId. Any code not listed,
        // such as the 0 that getItemViewType returns for an unrecognised response class, falls to
        // default and produces an empty View.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case NEWS_WIDGET_VIEW_TYPE:
                // List-style widget; it receives the adapter's shared pool.
                NewsWidget newsWidget = new NewsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new NewsWidgetViewHolder(newsWidget);
                break;
            case DOCUMENTS_WIDGET_VIEW_TYPE:
                DocumentsWidget documentsWidget = new DocumentsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new DocumentsWidgetViewHolder(documentsWidget);
                break;
            case ALBUMS_WIDGET_VIEW_TYPE:
                AlbumsWidget albumsWidgetWidget = new AlbumsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new AlbumsWidgetViewHolder(albumsWidgetWidget);
                break;
            case MOMENTS_WIDGET_VIEW_TYPE:
                MomentsWidget momentsWidget = new MomentsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new MomentsWidgetViewHolder(momentsWidget);
                break;
            case SOCIAL_MEDIA_WIDGET_VIEW_TYPE:
                SocialMediaWidget socialMediaWidget = new SocialMediaWidget(parent.getContext(), recycledViewPool);
                viewHolder = new SocialMediaWidgetViewHolder(socialMediaWidget);
                break;
            case EVENTS_WIDGET_VIEW_TYPE:
                EventsWidget eventsWidget = new EventsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new EventsWidgetViewHolder(eventsWidget);
                break;
            case IMAGE_WIDGET_VIEW_TYPE:
                // The image, events-now, message and events-register widgets take only a context
                // and no pool.
                ImageWidget imageWidget = new ImageWidget(parent.getContext());
                viewHolder = new ImageWidgetViewHolder(imageWidget);
                break;
            case EVENTS_NOW_WIDGET_VIEW_TYPE:
                EventsNowWidget eventsNowWidget = new EventsNowWidget(parent.getContext());
                viewHolder = new EventsNowWidgetViewHolder(eventsNowWidget);
                break;
            case MESSAGE_WIDGET_VIEW_TYPE:
                MessageWidget messageWidget = new MessageWidget(parent.getContext());
                viewHolder = new MessageWidgetViewHolder(messageWidget);
                break;
            case EVENTS_REGISTER_WIDGET_VIEW_TYPE:
                EventsRegisterWidget eventsRegisterWidget = new EventsRegisterWidget(parent.getContext());
                viewHolder = new EventsRegisterWidgetViewHolder(eventsRegisterWidget);
                break;
            case SPONSOR_WIDGET_VIEW_TYPE:
                // The sponsor widget's only input is moduleId, given here at creation; no response
                // is bound to it later.
                SponsorWidget sponsorWidget = new SponsorWidget(parent.getContext(), moduleId);
                viewHolder = new SponsorWidgetViewHolder(sponsorWidget);
                break;
            case ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE:
                // The tennis-court and teams widgets take only a context.
                AllUnitedTennisCourtWidget allUnitedTennisCourtWidget = new AllUnitedTennisCourtWidget(parent.getContext());
                viewHolder = new AllUnitedTennisCourtWidgetViewHolder(allUnitedTennisCourtWidget);
                break;
            case ALLUNITED_TEAMS_WIDGET_VIEW_TYPE:
                AllUnitedTeamsWidget allUnitedTeamsWidget = new AllUnitedTeamsWidget(parent.getContext());
                viewHolder = new AllUnitedTeamsWidgetViewHolder(allUnitedTeamsWidget);
                break;

            // The settings-type widgets are built from the context alone and never receive
            // response data.
            case PUSH_NOTIFICATION_WIDGET_VIEW_TYPE:
                PushNotificationWidget pushNotifcationWidget = new PushNotificationWidget(parent.getContext());
                viewHolder = new PushNotificationWidgetViewHolder(pushNotifcationWidget);
                break;
            case NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE:
                NotificationSettingsWidget notificationSettingsWidget = new NotificationSettingsWidget(parent.getContext());
                viewHolder = new NotificationSettingsWidgetViewHolder(notificationSettingsWidget);
                break;
            case AVATAR_WIDGET_VIEW_TYPE:
                AvatarWidget avatarWidget = new AvatarWidget(parent.getContext());
                viewHolder = new AvatarWidgetViewHolder(avatarWidget);
                break;
            case APP_RATING_WIDGET_VIEW_TYPE:
                AppRatingWidget appRatingWidget = new AppRatingWidget(parent.getContext());
                viewHolder = new AppRatingWidgetViewHolder(appRatingWidget);
                break;

            case PRIMARY_GROUPS_WIDGET_VIEW_TYPE:
                // Unlike the groups widget below, the primary groups widget does not get the
                // shared pool.
                PrimaryGroupsWidget primaryGroupsWidget = new PrimaryGroupsWidget(parent.getContext());
                viewHolder = new PrimaryGroupsWidgetViewHolder(primaryGroupsWidget);
                break;
            case GROUPS_WIDGET_VIEW_TYPE:
                GroupsWidget groupsWidget = new GroupsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new GroupsWidgetViewHolder(groupsWidget);
                break;
            case DISCOVER_GROUPS_VIEW_TYPE:
                DiscoverGroupsWidget discoverGroupsWidget = new DiscoverGroupsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new DiscoverGroupsWidgetViewHolder(discoverGroupsWidget);
                break;
            case BIRTHDAYS_VIEW_TYPE:
                BirthdaysOverviewWidget birthdaysWidget = new BirthdaysOverviewWidget(parent.getContext(), recycledViewPool);
                viewHolder = new BirthdaysWidgetViewHolder(birthdaysWidget);
                break;
            case MY_EVENTS_VIEW_TYPE:
                MyEventsWidget myEventsWidget = new MyEventsWidget(parent.getContext(), recycledViewPool);
                viewHolder = new MyEventsWidgetViewHolder(myEventsWidget);
                break;
            // Fallback for codes no case handles, including 0 for unknown response classes; the
            // item takes up a plain empty View.
            default:
                viewHolder = new EmptyViewHolder(parent.getContext());
        }
        // Every holder's item view, including the empty one, gets full width and a height that
        // wraps its content. This replaces any layout params the widget may have set in its
        // constructor.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Setting the params here means each widget does not need to know its parent's layout
        // type.
        viewHolder.itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, so the holder cast matches what
        // onCreateViewHolder built for that code. The response cast relies on getItemViewType
        // having picked the code from that same object's class. If the three methods fall out of
        // step, a ClassCastException occurs here.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case NEWS_WIDGET_VIEW_TYPE:
                NewsWidgetViewHolder newsWidgetViewHolder = (NewsWidgetViewHolder)holder;
                // Each case casts the response and hands it to the widget's setWidget, which does
                // the actual view updates.
                NewsWidgetResponse newsWidget = (NewsWidgetResponse)widgets.get(position);
                newsWidgetViewHolder.widget.setWidget(newsWidget);
                break;
            case DOCUMENTS_WIDGET_VIEW_TYPE:
                DocumentsWidgetViewHolder documentsWidgetViewHolder = (DocumentsWidgetViewHolder)holder;
                DocumentsWidgetResponse documentWidget = (DocumentsWidgetResponse)widgets.get(position);
                documentsWidgetViewHolder.widget.setWidget(documentWidget);
                break;
            case ALBUMS_WIDGET_VIEW_TYPE:
                AlbumsWidgetViewHolder albumsWidgetViewHolder = (AlbumsWidgetViewHolder) holder;
                AlbumsWidgetResponse albumsWidget = (AlbumsWidgetResponse)widgets.get(position);
                albumsWidgetViewHolder.widget.setWidget(albumsWidget);
                break;
            case MOMENTS_WIDGET_VIEW_TYPE:
                MomentsWidgetViewHolder momentsWidgetViewHolder = (MomentsWidgetViewHolder) holder;
                MomentsWidgetResponse momentsWidget = (MomentsWidgetResponse)widgets.get(position);
                momentsWidgetViewHolder.widget.setWidget(momentsWidget);
                break;
            case SOCIAL_MEDIA_WIDGET_VIEW_TYPE:
                SocialMediaWidgetViewHolder socialMediaWidgetViewHolder = (SocialMediaWidgetViewHolder) holder;
                SocialMediaWidgetResponse socialMediaWidget = (SocialMediaWidgetResponse)widgets.get(position);
                socialMediaWidgetViewHolder.widget.setWidget(socialMediaWidget);
                break;
            case EVENTS_WIDGET_VIEW_TYPE:
                EventsWidgetViewHolder eventsWidgetViewHolder = (EventsWidgetViewHolder)holder;
                EventsWidgetResponse eventsWidget = (EventsWidgetResponse)widgets.get(position);
                eventsWidgetViewHolder.widget.setWidget(eventsWidget);
                break;
            case IMAGE_WIDGET_VIEW_TYPE:
                ImageWidgetViewHolder imageWidgetViewHolder = (ImageWidgetViewHolder)holder;
                ImageWidgetResponse imageWidget = (ImageWidgetResponse)widgets.get(position);
                imageWidgetViewHolder.widget.setWidget(imageWidget);
                break;
            case EVENTS_NOW_WIDGET_VIEW_TYPE:
                EventsNowWidgetViewHolder eventsNowWidgetViewHolder = (EventsNowWidgetViewHolder)holder;
                EventsNowWidgetResponse eventsNowWidget = (EventsNowWidgetResponse)widgets.get(position);
                eventsNowWidgetViewHolder.widget.setWidget(eventsNowWidget);
                break;
            case MESSAGE_WIDGET_VIEW_TYPE:
                MessageWidgetViewHolder messageWidgetViewHolder = (MessageWidgetViewHolder)holder;
                MessageWidgetResponse messageWidget = (MessageWidgetResponse)widgets.get(position);
                messageWidgetViewHolder.widget.setWidget(messageWidget);
                break;
            case EVENTS_REGISTER_WIDGET_VIEW_TYPE:
                EventsRegisterWidgetViewHolder eventsRegisterWidgetViewHolder = (EventsRegisterWidgetViewHolder)holder;
                EventsRegisterWidgetResponse eventsRegisterWidget = (EventsRegisterWidgetResponse)widgets.get(position);
                eventsRegisterWidgetViewHolder.widget.setWidget(eventsRegisterWidget);
                break;
            // The tennis-court and teams widgets are bound the same way as the list widgets,
            // through the typed holder field.
            case ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE:
                AllUnitedTennisCourtWidgetViewHolder allUnitedTennisCourtWidgetViewHolder = (AllUnitedTennisCourtWidgetViewHolder) holder;
                AllUnitedTennisCourtWidgetResponse allUnitedTennisCourtWidget = (AllUnitedTennisCourtWidgetResponse)widgets.get(position);
                allUnitedTennisCourtWidgetViewHolder.widget.setWidget(allUnitedTennisCourtWidget);
                break;
            case ALLUNITED_TEAMS_WIDGET_VIEW_TYPE:
                AllUnitedTeamsWidgetViewHolder allUnitedTeamsWidgetViewHolder = (AllUnitedTeamsWidgetViewHolder) holder;
                AllUnitedTeamsWidgetResponse allUnitedTeamsWidget = (AllUnitedTeamsWidgetResponse)widgets.get(position);
                allUnitedTeamsWidgetViewHolder.widget.setWidget(allUnitedTeamsWidget);
                break;

            case PRIMARY_GROUPS_WIDGET_VIEW_TYPE:
                PrimaryGroupsWidgetViewHolder primaryGroupsWidgetViewHolder = (PrimaryGroupsWidgetViewHolder) holder;
                PrimaryGroupsWidgetResponse primaryGroupsWidget = (PrimaryGroupsWidgetResponse)widgets.get(position);
                primaryGroupsWidgetViewHolder.widget.setWidget(primaryGroupsWidget);
                break;
            case GROUPS_WIDGET_VIEW_TYPE:
                GroupsWidgetViewHolder groupsWidgetViewHolder = (GroupsWidgetViewHolder)holder;
                GroupsWidgetResponse groupsWidget = (GroupsWidgetResponse)widgets.get(position);
                groupsWidgetViewHolder.widget.setWidget(groupsWidget);
                break;
            case DISCOVER_GROUPS_VIEW_TYPE:
                DiscoverGroupsWidgetViewHolder discoverGroupsWidgetViewHolder = (DiscoverGroupsWidgetViewHolder)holder;
                DiscoverGroupsWidgetResponse discoverGroupsWidget = (DiscoverGroupsWidgetResponse)widgets.get(position);
                discoverGroupsWidgetViewHolder.widget.setWidget(discoverGroupsWidget);
                break;
            case BIRTHDAYS_VIEW_TYPE:
                BirthdaysWidgetViewHolder birthdaysWidgetViewHolder = (BirthdaysWidgetViewHolder)holder;
                BirthdaysWidgetResponse birthdaysWidgetResponse = (BirthdaysWidgetResponse)widgets.get(position);
                birthdaysWidgetViewHolder.widget.setWidget(birthdaysWidgetResponse);
                break;
            case MY_EVENTS_VIEW_TYPE:
                MyEventsWidgetViewHolder myEventsWidgetViewHolder = (MyEventsWidgetViewHolder)holder;
                MyEventsWidgetResponse myEventsWidgetResponse = (MyEventsWidgetResponse)widgets.get(position);
                myEventsWidgetViewHolder.widget.setWidget(myEventsWidgetResponse);
                break;

            // The sponsor code has no case here, so, like the settings codes and the 0 fallback,
            // it reaches default and nothing is bound.
            case PUSH_NOTIFICATION_WIDGET_VIEW_TYPE:
            case AVATAR_WIDGET_VIEW_TYPE:
            case NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE:
            case APP_RATING_WIDGET_VIEW_TYPE:
            default:
                // No response data to bind for these view types
        }
    }

    /**
     * The count after setWidgets has filtered, so dropped events widgets take no position.
     */
    @Override
    public int getItemCount() {
        return widgets.size();
    }

    /**
     * A chain of instanceof checks in which the first match wins. If one response class extended
     * another, whichever check comes first decides its code. For example, a subclass of
     * EventsWidgetResponse would get the events code before the later checks are reached.
     */
    @Override
    public int getItemViewType(int position) {
        Object module = widgets.get(position);
        if (module instanceof NewsWidgetResponse) {
            return NEWS_WIDGET_VIEW_TYPE;
        } else if (module instanceof DocumentsWidgetResponse) {
            return DOCUMENTS_WIDGET_VIEW_TYPE;
        } else if (module instanceof AlbumsWidgetResponse) {
            return ALBUMS_WIDGET_VIEW_TYPE;
        } else if (module instanceof MomentsWidgetResponse) {
            return MOMENTS_WIDGET_VIEW_TYPE;
        } else if (module instanceof SocialMediaWidgetResponse) {
            return SOCIAL_MEDIA_WIDGET_VIEW_TYPE;
        } else if (module instanceof EventsWidgetResponse) {
            return EVENTS_WIDGET_VIEW_TYPE;
        } else if (module instanceof ImageWidgetResponse) {
            return IMAGE_WIDGET_VIEW_TYPE;
        } else if (module instanceof EventsNowWidgetResponse) {
            return EVENTS_NOW_WIDGET_VIEW_TYPE;
        } else if (module instanceof MessageWidgetResponse) {
            return MESSAGE_WIDGET_VIEW_TYPE;
        } else if (module instanceof EventsRegisterWidgetResponse) {
            return EVENTS_REGISTER_WIDGET_VIEW_TYPE;
        } else if (module instanceof SponsorWidgetResponse) {
            return SPONSOR_WIDGET_VIEW_TYPE;
        } else if (module instanceof AllUnitedTennisCourtWidgetResponse) {
            return ALLUNITED_TENNIS_COURT_WIDGET_VIEW_TYPE;
        } else if (module instanceof AllUnitedTeamsWidgetResponse) {
            return ALLUNITED_TEAMS_WIDGET_VIEW_TYPE;
        } else if (module instanceof OverviewFragment.PushNotificationWidgetResponse) {
            return PUSH_NOTIFICATION_WIDGET_VIEW_TYPE;
        } else if (module instanceof OverviewFragment.AvatarWidgetWidgetResponse) {
            return AVATAR_WIDGET_VIEW_TYPE;
        } else if (module instanceof OverviewFragment.NotificationSettingsWidgetResponse) {
            return NOTIFICATION_SETTINGS_WIDGET_VIEW_TYPE;
        } else if (module instanceof OverviewFragment.AppRatingWidgetResponse) {
            return APP_RATING_WIDGET_VIEW_TYPE;
        } else if (module instanceof PrimaryGroupsWidgetResponse) {
            return PRIMARY_GROUPS_WIDGET_VIEW_TYPE;
        } else if (module instanceof GroupsWidgetResponse) {
            return GROUPS_WIDGET_VIEW_TYPE;
        } else if (module instanceof DiscoverGroupsWidgetResponse) {
            return DISCOVER_GROUPS_VIEW_TYPE;
        } else if (module instanceof BirthdaysWidgetResponse) {
            return BIRTHDAYS_VIEW_TYPE;
        } else if (module instanceof MyEventsWidgetResponse) {
            return MY_EVENTS_VIEW_TYPE;
        } else {
            // RecyclerView.Adapter returns 0 by default. No case in onCreateViewHolder uses 0, so
            // an unrecognised response shows as an empty View and is not bound.
            return super.getItemViewType(position);
        }
    }

    /**
     * The id is used by RecyclerView because stable ids are on. It is the response's orderNumber
     * when that is non-zero and otherwise its hashCode. For example, orderNumber 5 gives id 5,
     * while orderNumber 0 falls back to the object's hashCode. RecyclerView treats items with
     * equal ids as the same item.
     */
    @Override
    public long getItemId(int position) {
        OverviewWidgetResponse response = widgets.get(position);
        return response.orderNumber != 0 ? response.orderNumber : response.hashCode();
    }

    /**
     * Each data-bound holder uses its widget as the itemView and also keeps it in a typed field,
     * so onBindViewHolder can call setWidget without a second cast on the view.
     */
    private static final class NewsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final NewsWidget widget;

        private NewsWidgetViewHolder(@NonNull NewsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Same pattern: the documents widget is the itemView and is kept in a typed field for binding.
     */
    private static final class DocumentsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final DocumentsWidget widget;

        private DocumentsWidgetViewHolder(@NonNull DocumentsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class AlbumsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final AlbumsWidget widget;

        private AlbumsWidgetViewHolder(@NonNull AlbumsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class MomentsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final MomentsWidget widget;

        private MomentsWidgetViewHolder(@NonNull MomentsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class SocialMediaWidgetViewHolder extends RecyclerView.ViewHolder {

        private final SocialMediaWidget widget;

        private SocialMediaWidgetViewHolder(@NonNull SocialMediaWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Holds the events widget, which only exists for responses that passed the filter in
     * setWidgets.
     */
    private static final class EventsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventsWidget widget;

        private EventsWidgetViewHolder(@NonNull EventsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * The image widget has no shared pool; the holder just keeps it for setWidget.
     */
    private static final class ImageWidgetViewHolder extends RecyclerView.ViewHolder {

        private final ImageWidget widget;

        private ImageWidgetViewHolder(@NonNull ImageWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private static final class MessageWidgetViewHolder extends RecyclerView.ViewHolder {

        private final MessageWidget widget;

        private MessageWidgetViewHolder(@NonNull MessageWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Holder for the events-now widget, bound through the typed field like the others.
     */
    private static final class EventsNowWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventsNowWidget widget;

        private EventsNowWidgetViewHolder(@NonNull EventsNowWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }


    private static final class EventsRegisterWidgetViewHolder extends RecyclerView.ViewHolder {

        private final EventsRegisterWidget widget;

        private EventsRegisterWidgetViewHolder(@NonNull EventsRegisterWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Keeps no widget field because onBindViewHolder binds nothing for the sponsor code; the
     * widget is only the itemView.
     */
    private static final class SponsorWidgetViewHolder extends RecyclerView.ViewHolder {

        private SponsorWidgetViewHolder(@NonNull SponsorWidget widget) {
            super(widget);
        }
    }

    /**
     * Typed holder for the tennis-court widget.
     */
    private static final class AllUnitedTennisCourtWidgetViewHolder extends RecyclerView.ViewHolder {

        private final AllUnitedTennisCourtWidget widget;

        private AllUnitedTennisCourtWidgetViewHolder(@NonNull AllUnitedTennisCourtWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Typed holder for the teams widget.
     */
    private static final class AllUnitedTeamsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final AllUnitedTeamsWidget widget;

        private AllUnitedTeamsWidgetViewHolder(@NonNull AllUnitedTeamsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }


    /**
     * Typed holder for the groups widget, which was built with the shared pool.
     */
    private static final class GroupsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final GroupsWidget widget;

        private GroupsWidgetViewHolder(@NonNull GroupsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Typed holder for the discover-groups widget, which also uses the shared pool.
     */
    private static final class DiscoverGroupsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final DiscoverGroupsWidget widget;

        private DiscoverGroupsWidgetViewHolder(@NonNull DiscoverGroupsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * The field type is BirthdaysOverviewWidget, the class onCreateViewHolder builds for the
     * birthdays code.
     */
    private static final class BirthdaysWidgetViewHolder extends RecyclerView.ViewHolder {

        private final BirthdaysOverviewWidget widget;

        private BirthdaysWidgetViewHolder(@NonNull BirthdaysOverviewWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
    /**
     * Typed holder for the my-events widget. Its response does not go through the events filter in
     * setWidgets unless it is an EventsWidgetResponse subclass.
     */
    private static final class MyEventsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final MyEventsWidget widget;

        private MyEventsWidgetViewHolder(@NonNull MyEventsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }


    /**
     * Typed holder for the primary groups widget, built without the shared pool.
     */
    private static final class PrimaryGroupsWidgetViewHolder extends RecyclerView.ViewHolder {

        private final PrimaryGroupsWidget widget;

        private PrimaryGroupsWidgetViewHolder(@NonNull PrimaryGroupsWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * Like the other settings-type holders below, it keeps no field because nothing is ever bound
     * to it.
     */
    private static final class PushNotificationWidgetViewHolder extends RecyclerView.ViewHolder {

        private PushNotificationWidgetViewHolder(@NonNull PushNotificationWidget widget) {
            super(widget);
        }
    }

    /**
     * Keeps no widget reference; the avatar widget is only the itemView.
     */
    private static final class AvatarWidgetViewHolder extends RecyclerView.ViewHolder {

        private AvatarWidgetViewHolder(@NonNull AvatarWidget widget) {
            super(widget);
        }
    }

    /**
     * Keeps no widget reference; the notification settings widget receives no response data.
     */
    private static final class NotificationSettingsWidgetViewHolder extends RecyclerView.ViewHolder {

        private NotificationSettingsWidgetViewHolder(@NonNull NotificationSettingsWidget widget) {
            super(widget);
        }
    }

    /**
     * Keeps no widget reference; the app rating widget is built from the context alone.
     */
    private static final class AppRatingWidgetViewHolder extends RecyclerView.ViewHolder {

        private AppRatingWidgetViewHolder(@NonNull AppRatingWidget widget) {
            super(widget);
        }
    }

    /**
     * Holder for codes onCreateViewHolder does not recognise. It wraps a plain View with no
     * content, so an unknown response takes a list position but shows nothing.
     */
    private static final class EmptyViewHolder extends RecyclerView.ViewHolder {

        private EmptyViewHolder(@NonNull Context context) {
            super(new View(context));
        }
    }
}
