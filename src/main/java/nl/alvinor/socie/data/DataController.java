/*
 * Holds the app's in-memory state as a single shared instance: the current community, the user's
 * memberships, the module list, and per-page or per-key caches of articles, documents, surveys,
 * media albums, moments, events, files, groups, donations, partner team data and tennis data.
 * Screens reach it through getInstance(). Loaders in the same package fill it through the
 * package-private setters, and readers look items up by id. Lookups that walk a list compare ids
 * case-insensitively, while the map-backed caches need the exact key and return null when nothing
 * is stored. reset(Context) throws the whole instance away and then records the package name,
 * version name and version code. lastLogin, viewedContents and objectIdsToUpdate track which
 * content counts as new and which objects are marked for a refresh.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.customization.Customization;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.images_files.Feed;
import nl.alvinor.socie.model.images_files.File;
import nl.alvinor.socie.model.modules.Advertisement;
import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.Website;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.events.Event;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaItem;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.ExtraField;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.moments.Moment;
import nl.alvinor.socie.model.modules.overview.OverviewWidgetResponse;
import nl.alvinor.socie.model.modules.survey.Survey;
import nl.alvinor.socie.model.modules.survey.SurveyAnswer;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding;
import nl.alvinor.socie.model.partners.knltb.Favorite;
import nl.alvinor.socie.model.pledges.PledgeSettings;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.module.allunited_competitions.favorites.FavoriteTeamResponse;
import nl.alvinor.socie.util.Util;

public class DataController {
    private static final String TAG = "DataController";
    /**
     * The one live instance. The constructor is private, so getInstance() is the only way to
     * create it, and reset() replaces it.
     */
    private static DataController dataController;
    /**
     * Set to false each time getInstance() builds a new instance, so a reset always starts signed
     * out.
     */
    private boolean isUserAuthenticated;
    private Community community;
    private Membership meMembership;
    private Customization customization;
    /**
     * Holds every module, enabled or not. getModule and getModuleByType search this list directly,
     * while getModules and the access checks see only enabled modules.
     */
    private List<Module> modules = new ArrayList<>();
    private List<Page> pages;
    private List<Website> websites;
    private List<ExtraField> extraFields;
    /**
     * Final, so setAdvertisements refills this collection in place instead of replacing it.
     */
    private final Collection<Advertisement> advertisements = new ArrayList<>();
    private List<Membership> meMemberships = new ArrayList<>();
    private List<AppendedMembership> meFamilyMemberships;
    /**
     * Moments grouped by module id. setMoments merges new moments into an existing group instead
     * of replacing it.
     */
    private final HashMap<String, ArrayList<Moment>> moments = new HashMap<>();
    private List<AllUnitedTeam.AllUnitedTeamMatch> matchesUpcoming;
    private List<AllUnitedTeam.AllUnitedTeamMatch> matchesPlayed;
    private AllUnitedTeam.AllUnitedTeamMatch tmpMatch;
    public OverviewWidgetResponse[] overviewWidgets;
    private final HashMap<String, LadderLeagueStanding> ladderLeagueStandings = new HashMap<>();
    private HashMap<String, AllUnitedTeam> allUnitedTeams = new HashMap<>();
    private TennisSearchAvailability tennisSearchAvailability;
    private final HashMap<String, AllUnitedShift> allUnitedShifts = new HashMap<>();
    public FavoriteTeam[] favoriteTeams = new FavoriteTeam[] {};
    private List<Event> rsvpEvents;
    private final HashMap<String, Event> allEvents = new HashMap<>();
    private Notification notification;
    /**
     * Each page id maps to a list that can mix item types. getStoredPageItem tells them apart by
     * exact runtime class.
     */
    private final HashMap<String, List<?>> storedPages = new HashMap<>();
    private final HashMap<String, List<Feed>> pageFeeds = new HashMap<>();
    private final HashMap<String, List<News>> articlePages = new HashMap<>();
    private final HashMap<String, List<Document>> pageDocuments = new HashMap<>();
    private final HashMap<String, List<MediaAlbum>> pageMediaAlbums = new HashMap<>();
    private final HashMap<String, List<MediaItem>> mediaAlbumItems = new HashMap<>();
    private final HashMap<String, ArrayList<Survey>> pageSurveys = new HashMap<>();
    private final HashMap<String, List<SurveyAnswer>> surveyAnswers = new HashMap<>();
    private List<PledgeSettings> pledgeSettings;
    private ArrayList<Favorite> favorites;
    private List<KnltbClub> knltbClubs;
    private ArrayList<KnltbTeam> knltbFavoriteTeams;
    private ArrayList<KnltbPlayer> knltbFavoritePlayers;
    private final HashMap<String, List<KnltbPlayer>> knltbPlayers = new HashMap<>();
    private final HashMap<String, List<KnltbTeam>> knltbTeamsByBondsNumber = new HashMap<>();
    private final HashMap<String, List<KnltbTeam>> knltbClubTeams = new HashMap<>();
    private final HashMap<String, List<KnltbTournament>> knltbTournamentsByBondsNumber = new HashMap<>();
    private final HashMap<String, List<KnltbTournamentMatch>> knltbTournamentMatches = new HashMap<>();
    private final HashMap<String, List<KnltbTeamStanding>> knltbTeamStandings = new HashMap<>();
    private final HashMap<String, List<KnltbTeamProgram>> knltbTeamMatchesProgram = new HashMap<>();
    private final HashMap<String, List<KnltbTeamMatch>> knltbTeamMatchesPlayed = new HashMap<>();
    private final HashMap<String, List<KnltbTeamMatchResult>> knltbTeamMatchResults = new HashMap<>();
    private final HashMap<String, KnltbTeam> knltbTeamsById = new HashMap<>();
    private final HashMap<String, File> files = new HashMap<>();
    private final HashMap<String, Group> groups = new HashMap<>();
    private List<Donation> donations = new ArrayList<>();
    /**
     * Donations put in the cart of the donations screen, shown by its checkout bar.
     */
    private final List<Donation> cartItems = new ArrayList<>();
    private String appBundle;
    private String appVersion;
    private String appBuild;
    private Date lastLogin;
    /**
     * Ids opened by the user, created on the first addToViewedContent call. add() does not check
     * for an existing entry, so the same id can appear more than once.
     */
    private ArrayList<String> viewedContents;
    /**
     * A set, so marking the same id several times leaves one entry, and a single
     * removeObjectIdToUpdate clears it.
     */
    private final Set<String> objectIdsToUpdate = new HashSet<>();
    public CustomizationsMenu customizationsMenu = new CustomizationsMenu();
    /**
     * Public and not wrapped by any method here, so other classes read and change this map
     * directly.
     */
    public final Map<String, List<Like>> objectIdsWithEmojis = new HashMap<>();
    private final HashMap<String, FavoriteTeamResponse> auCompetitionFavoriteTeams = new HashMap<>();

    private DataController() {
    }

    /**
     * Lazy creation with no locking. Every caller gets the same object until reset() swaps it.
     */
    public static DataController getInstance() {
        if (DataController.dataController == null) {
            DataController.dataController = new DataController();
            DataController.dataController.setUserAuthenticated(false);
        }
        return DataController.dataController;
    }

    /**
     * Drops every cached list and map at once by discarding the instance. Only this path fills
     * appBundle, appVersion and appBuild.
     */
    public static void reset(Context context) {
        // The field must be cleared first. Otherwise getInstance() would return the old instance,
        // and the defaults would be written onto stale data.
        DataController.dataController = null;
        DataController.getInstance().setDefaultData(context);
    }

    private void setDefaultData(Context context) {
        try {
            // Reads this app's own package info with no flags. If the lookup throws, the three app
            // fields keep their previous values, which are null on a fresh instance.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appBundle = Util.getBasePackageName(context);
            this.appVersion = packageInfo.versionName;
            // The numeric version code is stored as text, for example 42 becomes "42".
            this.appBuild = String.valueOf(packageInfo.versionCode);
        } catch (Exception exception) {
            // Failures are reported to Crashlytics and logged, not rethrown, so reset() always
            // finishes with a usable instance.
            FirebaseCrashlytics.getInstance().recordException(exception);
            Log.e(TAG, "ERROR: " + exception.getMessage());
        }
    }

    /**
     * The first call without a stored value fixes lastLogin to the current time. Content dated
     * after that moment then counts as new for isViewedContent.
     */
    public Date getLastLogin() {
        if (this.lastLogin == null) {
            this.lastLogin = new Date();
        }
        return this.lastLogin;
    }

    public void addToViewedContent(String id) {
        if (this.viewedContents == null) {
            this.viewedContents = new ArrayList<>();
        }
        // A null id is ignored, but the list is still created, so isViewedContent then finds a
        // non-null list.
        if (id != null) {
            this.viewedContents.add(id);
        }
    }

    /**
     * Returns true only when the date is later than lastLogin and the id has not been opened. For
     * example, with lastLogin at 10:00, an item dated 11:00 that is not in viewedContents gives
     * true. The same item after addToViewedContent gives false, and an item dated 09:00 gives
     * false. A null date always gives false.
     */
    public boolean isViewedContent(Date date, String id) {
        boolean isViewedContent = false;
        if (date != null) {
            isViewedContent = this.getLastLogin().before(date);
        }
        // The check against opened ids runs last, so it overrides a true result from the date
        // comparison.
        if (this.viewedContents != null && this.viewedContents.contains(id)) {
            isViewedContent = false;
        }
        return isViewedContent;
    }

    public void setLastLogin(Date date) {
        this.lastLogin = date;
    }

    public Community getCommunity() {
        return this.community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public Membership getMeMembership() {
        return this.meMembership;
    }

    public void setMeMembership(Membership meMembership) {
        this.meMembership = meMembership;
    }

    /**
     * Returns null unless the membership, its extra fields and the externalReference entry all
     * exist. A present value is turned into text with String.valueOf, so a non-string value also
     * comes back as a string.
     */
    public String getUserMembershipExternalReference() {
        if (this.meMembership != null && this.meMembership.getExtraFields() != null && this.meMembership.getExtraFields().get("externalReference") != null) {
            return String.valueOf(this.meMembership.getExtraFields().get("externalReference"));
        }
        return null;
    }

    public Customization getCustomization() {
        return this.customization;
    }

    /**
     * Package-private, so only loaders in this package can replace the customization.
     */
    void setCustomization(Customization customization) {
        this.customization = customization;
    }

    /*
        getModules

        Returns all modules from the community.
        Only returns modules that are enabled.
     */
    public List<Module> getModules() {
        // A null module list gives null, but a list with no enabled modules gives an empty list.
        // Callers must handle both. Each call builds a new list, so changing the result does not
        // touch the stored modules.
        if (this.modules == null) {
            return null;
        }
        List<Module> tmpModules = new ArrayList<>();
        for (Module module : this.modules) {
            if (module.isEnabled()) {
                tmpModules.add(module);
            }
        }
        return tmpModules;
    }

    /*
        getMenuModules

        These are the modules that are visible in the menu.
     */
    public List<Module> getMenuModules() {
        // Starts from the enabled modules only. It returns an empty list while community is still
        // null, even if modules are loaded.
        List<Module> modules = this.getModules();
        List<Module> tmpModules = new ArrayList<>();
        if (modules != null && this.community != null) {
            for (int i = 0; i < modules.size(); i++) {
                // Type names are compared ignoring case. NOTIFICATIONS, STATISTICS and SPONSORS
                // are always left out. BIRTHDAYS is left out only when no enabled MEMBERS module
                // exists. For example, enabled NEWS, BIRTHDAYS and STATISTICS with no MEMBERS
                // module give just NEWS.
                if (modules.get(i).getType().equalsIgnoreCase("NOTIFICATIONS") || modules.get(i).getType().equalsIgnoreCase("STATISTICS") || modules.get(i).getType().equalsIgnoreCase("SPONSORS") || (modules.get(i).getType().equalsIgnoreCase("BIRTHDAYS") && !this.hasAccessToModuleType("MEMBERS"))) {
                    continue;
                }
                tmpModules.add(modules.get(i));
            }
        }
        return tmpModules;
    }

    /*
        hasAccessToModuleType

        Checks if this community has access to this type of module
     */
    public boolean hasAccessToModuleType(String type) {
        // Disabled modules do not count, because the search goes through getModules().
        List<Module> modules = this.getModules();
        if (modules != null) {
            for (Module module : modules) {
                if (module.getType().equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
        hasAccessToModuleId

        Checks if this community has access to this module id.
     */
    boolean hasAccessToModuleId(String id) {
        // Ids are compared ignoring case, and only enabled modules match. A module with a null id
        // would throw here.
        List<Module> modules = this.getModules();
        if (modules != null) {
            for (Module module : modules) {
                if (module.get_id().equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasAccessToModuleId, this also finds disabled modules. A null id returns null without
     * searching.
     */
    public Module getModule(String id) {
        if (id != null) {
            if (this.modules != null) {
                for (Module module : this.modules) {
                    if (module.get_id().equalsIgnoreCase(id)) {
                        return module;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first module of the type in stored order, enabled or not. Modules with a null
     * type are skipped.
     */
    public Module getModuleByType(String type) {
        if (this.modules != null) {
            for (Module module : this.modules) {
                if (module.getType() != null && module.getType().equalsIgnoreCase(type)) {
                    return module;
                }
            }
        }
        return null;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    /**
     * Adds to the event cache without clearing it. An event with an id already present replaces
     * the old entry.
     */
    public void setEvents(List<Event> events) {
        for (Event event : events) {
            this.allEvents.put(event.get_id(), event);
        }
    }

    public void setEvent(Event event) {
        this.allEvents.put(event.get_id(), event);
    }

    public Event getEvent(String objectId) {
        return this.allEvents.get(objectId);
    }

    public Page getPage(String id) {
        if (this.pages != null && id != null) {
            for (Page page : pages) {
                if (page != null) {
                    if (page.get_id() != null && page.get_id().equalsIgnoreCase(id)) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Replaces the page's article list with a new ArrayList holding the given items, so
     * setPageArticle can append to it later.
     */
    void setPageArticles(String pageId, List<News> articles) {
        this.articlePages.put(pageId, new ArrayList<>(articles));
    }

    /**
     * Appends without checking for an article with the same id, so calling it twice with one
     * article stores two entries. It creates the page's list if none exists.
     */
    void setPageArticle(String pageId, News article) {
        List<News> news = null;
        if (this.articlePages.get(pageId) != null) {
            news = this.articlePages.get(pageId);
        }
        if (news == null) {
            news = new ArrayList<>();
        }
        news.add(article);
        this.articlePages.put(pageId, news);
    }

    public List<News> getPageArticles(String pageId) {
        return this.articlePages.get(pageId);
    }

    /**
     * Searches every page's articles and returns the first id match, ignoring case. HashMap order
     * is unspecified, so when two pages hold the same id, which one is returned is not fixed.
     */
    public News getArticle(String articleId) {
        if (this.articlePages != null) {
            for (List<News> news : this.articlePages.values()) {
                for (News tmpNews : news) {
                    if (tmpNews.get_id() != null && tmpNews.get_id().equalsIgnoreCase(articleId)) {
                        return tmpNews;
                    }
                }
            }
        }
        return null;
    }

    void setPageDocuments(String pageId, List<Document> documents) {
        this.pageDocuments.put(pageId, new ArrayList<>(documents));
    }

    void setPageDocument(String pageId, Document document) {
        List<Document> documents = null;
        if (this.pageDocuments.get(pageId) != null) {
            documents = this.pageDocuments.get(pageId);
        }
        if (documents == null) {
            documents = new ArrayList<>();
        }
        documents.add(document);
        this.pageDocuments.put(pageId, documents);
    }

    /**
     * Scans all pages' documents for the first id match, ignoring case. A document with a null id
     * would throw here.
     */
    public Document getPageDocument(String documentId) {
        if (this.pageDocuments != null) {
            for (List<Document> documents : this.pageDocuments.values()) {
                for (Document tmpDocument : documents) {
                    if (tmpDocument.get_id().equalsIgnoreCase(documentId)) {
                        return tmpDocument;
                    }
                }
            }
        }
        return null;
    }

    public void setPageSurveys(String pageId, List<Survey> surveys) {
        this.pageSurveys.put(pageId, new ArrayList<>(surveys));
    }

    /**
     * The first survey for a page starts a new list. Later surveys are appended to that list
     * without any duplicate check.
     */
    void setPageSurvey(String pageId, Survey survey) {
        if (this.pageSurveys.get(pageId) == null) {
            List<Survey> pageSurveys = new ArrayList<>();
            pageSurveys.add(survey);
            this.pageSurveys.put(pageId, new ArrayList<>(pageSurveys));
        } else {
            this.pageSurveys.get(pageId).add(survey);
        }
    }

    public List<Survey> getPageSurveys(String pageId) {
        return this.pageSurveys.get(pageId);
    }

    /**
     * Looks only inside the given page. An unknown page id returns null, and surveys with a null
     * id are skipped.
     */
    public Survey getPageSurvey(String pageId, String surveyId) {
        if (this.pageSurveys != null && this.pageSurveys.containsKey(pageId)) {
            for (Survey survey : this.pageSurveys.get(pageId)) {
                if (survey.get_id() != null && survey.get_id().equalsIgnoreCase(surveyId)) {
                    return survey;
                }
            }
        }
        return null;
    }

    /**
     * Stores the given list object itself under the survey id, replacing any earlier answers.
     */
    void setSurveyAnswers(String surveyId, List<SurveyAnswer> surveyAnswers) {
        this.surveyAnswers.put(surveyId, surveyAnswers);
    }

    public List<SurveyAnswer> getSurveyAnswers(String surveyId) {
        return this.surveyAnswers.get(surveyId);
    }

    /**
     * Replaces the page's albums with the given list object, which is not copied.
     */
    void setPageMediaAlbums(String pageId, List<MediaAlbum> mediaAlbums) {
        this.pageMediaAlbums.put(pageId, mediaAlbums);
    }

    /**
     * Tries each page in turn and calls the two-argument lookup a second time to return the match
     * it just found.
     */
    public MediaAlbum getPageMediaAlbum(String albumId) {
        if (this.pageMediaAlbums != null) {
            for (String key : this.pageMediaAlbums.keySet()) {
                if (this.getPageMediaAlbum(key, albumId) != null) {
                    return this.getPageMediaAlbum(key, albumId);
                }
            }
        }
        return null;
    }

    /**
     * An album matches when either its albumId or its _id equals the given id, ignoring case.
     * albumId is checked first, and null ids are skipped.
     */
    public MediaAlbum getPageMediaAlbum(String pageId, String albumId) {
        if (this.pageMediaAlbums != null && this.pageMediaAlbums.get(pageId) != null) {
            for (MediaAlbum album : this.pageMediaAlbums.get(pageId)) {
                if (album.getAlbumId() != null && album.getAlbumId().equalsIgnoreCase(albumId)) {
                    return album;
                }
                if (album.get_id() != null && album.get_id().equalsIgnoreCase(albumId)) {
                    return album;
                }
            }
        }
        return null;
    }

    /**
     * The items are kept per album id and replace any earlier list for that album.
     */
    void setMediaAlbumItems(String albumId, List<MediaItem> mediaItems) {
        this.mediaAlbumItems.put(albumId, mediaItems);
    }

    void setPages(List<Page> pages) {
        this.pages = pages;
    }

    /**
     * Feeds are kept per page id. A later call for the same page replaces the earlier list.
     */
    void addStoredPageFeeds(String pageId, List<Feed> feeds) {
        this.pageFeeds.put(pageId, feeds);
    }

    /**
     * The list may hold items of any type. Only News, Event, MediaAlbum and Survey entries can
     * later be found by getStoredPageItem.
     */
    void addStoredPage(String pageId, List<?> storedPage) {
        this.storedPages.put(pageId, storedPage);
    }

    /**
     * Returns the first match across all stored pages in HashMap order. A match is looked up
     * twice: once to test it and once to return it.
     */
    public Object getStoredItem(String itemId) {
        if (this.storedPages != null) {
            for (String key : this.storedPages.keySet()) {
                if (this.getStoredPageItem(key, itemId) != null) {
                    return this.getStoredPageItem(key, itemId);
                }
            }
        }
        return null;
    }

    Object getStoredPageItem(String pageId, String itemId) {
        if (this.storedPages != null && this.storedPages.get(pageId) != null) {
            for (Object object : this.storedPages.get(pageId)) {
                // getClass() == requires the exact class, so instances of subclasses of these
                // types are never matched. The News, Event and Survey branches call get_id()
                // without a null check.
                if (object.getClass() == News.class && ((News)object).get_id().equalsIgnoreCase(itemId)) {
                    return object;
                }
                if (object.getClass() == Event.class && ((Event)object).get_id().equalsIgnoreCase(itemId)) {
                    return object;
                }
                // Media albums match on either _id or albumId, the same rule as getPageMediaAlbum.
                if (object.getClass() == MediaAlbum.class) {
                    MediaAlbum mediaAlbum = (MediaAlbum)object;
                    if (mediaAlbum.get_id() != null && mediaAlbum.get_id().equalsIgnoreCase(itemId)) {
                        return object;
                    }
                    if (mediaAlbum.getAlbumId() != null && mediaAlbum.getAlbumId().equalsIgnoreCase(itemId)) {
                        return object;
                    }
                }
                if (object.getClass() == Survey.class && ((Survey)object).get_id().equalsIgnoreCase(itemId)) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * The first call for a module stores a copy of the list. Later calls add only moments whose id
     * is not already present, ignoring case. For example, with stored ids A and B, merging b and C
     * adds only C.
     */
    void setMoments(String moduleId, List<Moment> momentsArray) {
        if (this.moments.get(moduleId) == null) {
            this.moments.put(moduleId, new ArrayList<>(momentsArray));
        } else {
            for (Moment moment : momentsArray) {
                boolean found = false;
                for (Moment originalMoment : this.moments.get(moduleId)) {
                    // Pairs with a null moment or a null id are skipped. A new moment with no id
                    // never sets found, so it is always appended.
                    if (moment == null || moment.get_id() == null || originalMoment == null || originalMoment.get_id() == null) {
                        continue;
                    }
                    if (moment.get_id().equalsIgnoreCase(originalMoment.get_id())) {
                        found = true;
                    }
                }
                if (!found) {
                    this.moments.get(moduleId).add(moment);
                }
            }
        }
    }

    /**
     * Searches every module's moments for the id, ignoring case. A null id returns null at once.
     */
    public Moment getMoment(String momentId) {
        if (momentId != null) {
            if (this.moments != null) {
                for (String momentModuleId : this.moments.keySet()) {
                    for (Moment moment : this.moments.get(momentModuleId)) {
                        if (moment.get_id().equalsIgnoreCase(momentId)) {
                            return moment;
                        }
                    }
                }
            }
        }
        return null;
    }

    public List<Membership> getMeMemberships() {
        return this.meMemberships;
    }

    public void setMeMemberships(List<Membership> meMemberships) {
        this.meMemberships = meMemberships;
    }

    public List<AppendedMembership> getMeFamilyMemberships() {
        return this.meFamilyMemberships;
    }

    public void setMeFamilyMemberships(List<AppendedMembership> meFamilyMemberships) {
        this.meFamilyMemberships = meFamilyMemberships;
    }

    public List<AllUnitedTeam.AllUnitedTeamMatch> getMatchesUpcoming() {
        return this.matchesUpcoming;
    }

    public void setMatchesUpcoming(List<AllUnitedTeam.AllUnitedTeamMatch> matchesUpcoming) {
        this.matchesUpcoming = matchesUpcoming;
    }

    public List<AllUnitedTeam.AllUnitedTeamMatch> getMatchesPlayed() {
        return this.matchesPlayed;
    }

    public void setMatchesPlayed(List<AllUnitedTeam.AllUnitedTeamMatch> matchesPlayed) {
        this.matchesPlayed = matchesPlayed;
    }

    public AllUnitedTeam.AllUnitedTeamMatch getTmpMatch() {
        return this.tmpMatch;
    }

    public void setTmpMatch(AllUnitedTeam.AllUnitedTeamMatch tmpMatch) {
        this.tmpMatch = tmpMatch;
    }

    /**
     * Collects the distinct activity codes in first-seen order, upcoming matches before played
     * ones. For example, upcoming codes X, Y, X and played codes Y, Z give X, Y, Z.
     */
    public List<String> getActivityTypes() {
        List<String> activityCodes = new ArrayList<>();
        if (this.matchesUpcoming != null) {
            for (AllUnitedTeam.AllUnitedTeamMatch match : this.matchesUpcoming) {
                // contains() uses equals, so codes differing only in case are kept as separate
                // entries. A null code can be added once.
                if (!activityCodes.contains(match.activityCode)) {
                    activityCodes.add(match.activityCode);
                }
            }
        }
        if (this.matchesPlayed != null) {
            for (AllUnitedTeam.AllUnitedTeamMatch match : this.matchesPlayed) {
                if (!activityCodes.contains(match.activityCode)) {
                    activityCodes.add(match.activityCode);
                }
            }
        }
        return activityCodes;
    }

    public List<Event> getRsvpEvents() {
        return this.rsvpEvents;
    }

    public void setRsvpEvents(List<Event> rsvpEvents) {
        this.rsvpEvents = rsvpEvents;
    }

    public Notification getNotification() {
        return this.notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public List<ExtraField> getExtraFields() {
        return this.extraFields;
    }

    public void setExtraFields(List<ExtraField> extraFields) {
        this.extraFields = extraFields;
    }

    /**
     * Standings are keyed by the course code in their preferences. A standing without preferences
     * is dropped.
     */
    void addLadderLeagueStanding(LadderLeagueStanding ladderLeagueStanding) {
        if (ladderLeagueStanding.preferences != null) {
            this.ladderLeagueStandings.put(ladderLeagueStanding.preferences.courseCode, ladderLeagueStanding);
        }
    }

    public LadderLeagueStanding getLadderLeagueStanding(String courseCode) {
        return this.ladderLeagueStandings.get(courseCode);
    }

    public AllUnitedTeam getAllUnitedTeam(String teamId) {
        return this.allUnitedTeams.get(teamId);
    }

    /**
     * Teams are stored under the given team code. getAllUnitedTeam must be called with that same
     * code.
     */
    void addAllUnitedTeam(String teamCode, AllUnitedTeam team) {
        if (this.allUnitedTeams == null) {
            this.allUnitedTeams = new HashMap<>();
        }
        this.allUnitedTeams.put(teamCode, team);
    }

    public TennisSearchAvailability getTennisSearchAvailability() {
        return this.tennisSearchAvailability;
    }

    void setTennisSearchAvailability(TennisSearchAvailability tennisSearchAvailability) {
        this.tennisSearchAvailability = tennisSearchAvailability;
    }

    /**
     * Collects the visible advertisements linked to this module, ignoring case, and returns one of
     * them at random. It returns null when none qualify.
     */
    public Advertisement getAdvertisement(String moduleId) {
        List<Advertisement> filteredAdvertisements = new ArrayList<>();
        if (this.advertisements == null) {
            return null;
        }
        for (Advertisement advertisement : this.advertisements) {
            if (advertisement.getModules() != null && AdvertisementHelper.isVisible(advertisement)) {
                // The break stops after the first matching module link, so an advertisement is
                // added at most once even if it lists the module twice.
                for (KeyId keyId : advertisement.getModules()) {
                    if (keyId.get_id().equalsIgnoreCase(moduleId)) {
                        filteredAdvertisements.add(advertisement);
                        break;
                    }
                }
            }
        }
        if (filteredAdvertisements.size() > 0) {
            // nextInt(n) returns 0 to n-1, so with three matching advertisements the index is 0, 1
            // or 2, each equally likely.
            int index = new Random().nextInt(filteredAdvertisements.size());
            return filteredAdvertisements.get(index);
        } else {
            return null;
        }
    }

    /**
     * Clears the collection and then copies in the new items, so readers keep the same collection
     * object.
     */
    public void setAdvertisements(Collection<Advertisement> filteredAdvertisements) {
        this.advertisements.clear();
        this.advertisements.addAll(filteredAdvertisements);
    }

    void setPledgeSettings(List<PledgeSettings> pledgeSettings) {
        this.pledgeSettings = pledgeSettings;
    }

    /**
     * Returns the first settings entry whose id equals pledgeId, ignoring case, or null when
     * nothing matches or nothing is loaded.
     */
    public PledgeSettings getPledgeSettings(String pledgeId) {
        if (this.pledgeSettings != null) {
            for (PledgeSettings settings : this.pledgeSettings) {
                if (settings.getId().equalsIgnoreCase(pledgeId)) {
                    return settings;
                }
            }
        }
        return null;
    }

    /**
     * A null argument clears the favorites. Otherwise the items are copied into a new list, so
     * removeFavorite can change it.
     */
    public void setFavorites(List<Favorite> favorites) {
        if (favorites == null) {
            this.favorites = null;
        } else {
            this.favorites = new ArrayList<>(favorites);
        }
    }

    public ArrayList<Favorite> getFavorites() {
        return this.favorites;
    }

    public void removeFavorite(String favoriteId) {
        if (this.favorites != null) {
            for (Favorite favorite : this.favorites) {
                if (favorite.get_id().equalsIgnoreCase(favoriteId)) {
                    // Returns right after removing, so the for-each loop never advances over a
                    // list it has just changed.
                    this.favorites.remove(favorite);
                    return;
                }
            }
        }
    }

    /**
     * Keeps only favorites with a non-empty club number, in their stored order. It returns an
     * empty list when no favorites are loaded.
     */
    public List<Favorite> getKnltbFavoriteClubs() {
        List<Favorite> favorites = new ArrayList<>();
        if (this.favorites != null) {
            for (Favorite favorite : this.favorites) {
                if (favorite.getClubNumber() != null && favorite.getClubNumber().length() > 0) {
                    favorites.add(favorite);
                }
            }
        }
        return favorites;
    }

    public void setKnltbFavoriteTeams(List<KnltbTeam> knltbFavoriteTeams) {
        if (knltbFavoriteTeams == null) {
            this.knltbFavoriteTeams = null;
        } else {
            this.knltbFavoriteTeams = new ArrayList<>(knltbFavoriteTeams);
        }
    }

    public List<KnltbTeam> getKnltbFavoriteTeams() {
        return this.knltbFavoriteTeams;
    }

    /**
     * Removes only the first team whose id matches, ignoring case. A null id or an unloaded list
     * is a no-op.
     */
    public void removeKnltbFavoriteTeam(String teamId) {
        if (teamId == null || this.knltbFavoriteTeams == null) {
            return;
        }
        for (int i = 0; i < this.knltbFavoriteTeams.size(); i++) {
            if (this.knltbFavoriteTeams.get(i).getId().equalsIgnoreCase(teamId)) {
                this.knltbFavoriteTeams.remove(i);
                return;
            }
        }
    }

    public void setKnltbFavoritePlayers(List<KnltbPlayer> knltbFavoritePlayers) {
        if (knltbFavoritePlayers == null) {
            this.knltbFavoritePlayers = null;
        } else {
            this.knltbFavoritePlayers = new ArrayList<>(knltbFavoritePlayers);
        }
    }

    /**
     * Matches on the player's tennis bonds number, ignoring case, and removes the first hit only.
     */
    public void removeKnltbFavoritePlayer(String bondsNumber) {
        if (bondsNumber == null || this.knltbFavoritePlayers == null) {
            return;
        }
        for (int i = 0; i < this.knltbFavoritePlayers.size(); i++) {
            if (this.knltbFavoritePlayers.get(i).getTennisBondsnummer().equalsIgnoreCase(bondsNumber)) {
                this.knltbFavoritePlayers.remove(i);
                return;
            }
        }
    }

    public List<KnltbPlayer> getKnltbFavoritePlayers() {
        return this.knltbFavoritePlayers;
    }

    void setKnltbClubs(List<KnltbClub> knltbClubs) {
        this.knltbClubs = knltbClubs;
    }

    /**
     * A linear search by club number, ignoring case. It returns null before setKnltbClubs has run.
     */
    public KnltbClub getKnltbClub(String clubNumber) {
        if (this.knltbClubs != null) {
            for (KnltbClub club : this.knltbClubs) {
                if (club.getClubNumber().equalsIgnoreCase(clubNumber)) {
                    return club;
                }
            }
        }
        return null;
    }

    public void setKnltbPlayers(String key, List<KnltbPlayer> players) {
        this.knltbPlayers.put(key, players);
    }

    public List<KnltbPlayer> getKnltbPlayers(String key) {
        return this.knltbPlayers.get(key);
    }

    public void setKnltbTeams(String bondsNumber, List<KnltbTeam> teams) {
        this.knltbTeamsByBondsNumber.put(bondsNumber, teams);
    }

    public List<KnltbTeam> getKnltbTeams(String bondsNumber) {
        return this.knltbTeamsByBondsNumber.get(bondsNumber);
    }

    public void setKnltbTournaments(String bondsNumber, List<KnltbTournament> tournaments) {
        this.knltbTournamentsByBondsNumber.put(bondsNumber, tournaments);
    }

    public List<KnltbTournament> getKnltbTournaments(String bondsNumber) {
        return this.knltbTournamentsByBondsNumber.get(bondsNumber);
    }

    /**
     * Searches only the tournaments cached under this bonds number, so the same tournament id
     * under another number is not found.
     */
    public KnltbTournament getKnltbTournamentById(String bondsNumber, String tournamentId) {
        if (this.knltbTournamentsByBondsNumber != null && this.knltbTournamentsByBondsNumber.get(bondsNumber) != null) {
            for (KnltbTournament tournament : this.knltbTournamentsByBondsNumber.get(bondsNumber)) {
                if (tournament.getId().equalsIgnoreCase(tournamentId)) {
                    return tournament;
                }
            }
        }
        return null;
    }

    void setKnltbTournamentMatches(String key, List<KnltbTournamentMatch> matches) {
        this.knltbTournamentMatches.put(key, matches);
    }

    public List<KnltbTournamentMatch> getKnltbTournamentMatches(String key) {
        return this.knltbTournamentMatches.get(key);
    }

    void setKnltbTeamStandings(String key, List<KnltbTeamStanding> standings) {
        this.knltbTeamStandings.put(key, standings);
    }

    public List<KnltbTeamStanding> getKnltbTeamStandings(String key) {
        return this.knltbTeamStandings.get(key);
    }

    void setKnltbTeamMatchesProgram(String key, List<KnltbTeamProgram> programs) {
        this.knltbTeamMatchesProgram.put(key, programs);
    }

    public List<KnltbTeamProgram> getKnltbTeamMatchesProgram(String key) {
        return this.knltbTeamMatchesProgram.get(key);
    }

    void setKnltbTeamMatchesPlayed(String key, List<KnltbTeamMatch> played) {
        this.knltbTeamMatchesPlayed.put(key, played);
    }

    public List<KnltbTeamMatch> getKnltbTeamMatchesPlayed(String key) {
        return this.knltbTeamMatchesPlayed.get(key);
    }

    /**
     * Walks every cached key's played matches and returns the first id match, ignoring case. Keys
     * holding null lists are skipped.
     */
    public KnltbTeamMatch getKnltbTeamMatchPlayed(String matchId) {
        if (this.knltbTeamMatchesPlayed != null) {
            for (String key : this.knltbTeamMatchesPlayed.keySet()) {
                if (this.knltbTeamMatchesPlayed.get(key) != null) {
                    for (KnltbTeamMatch match : this.knltbTeamMatchesPlayed.get(key)) {
                        if (match.getId().equalsIgnoreCase(matchId)) {
                            return match;
                        }
                    }
                }
            }
        }
        return null;
    }

    void setKnltbTeamMatchResults(String key, List<KnltbTeamMatchResult> results) {
        this.knltbTeamMatchResults.put(key, results);
    }

    public List<KnltbTeamMatchResult> getKnltbTeamMatchResults(String key) {
        return this.knltbTeamMatchResults.get(key);
    }

    void setKnltbTeam(String key, KnltbTeam team) {
        this.knltbTeamsById.put(key, team);
    }

    public KnltbTeam getKnltbTeam(String key) {
        return this.knltbTeamsById.get(key);
    }

    void setKnltbClubTeams(String key, List<KnltbTeam> teams) {
        this.knltbClubTeams.put(key, teams);
    }

    public List<KnltbTeam> getKnltbClubTeams(String key) {
        return this.knltbClubTeams.get(key);
    }

    public File getFile(String objectId) {
        return this.files.get(objectId);
    }

    /**
     * Files are keyed by their own id. A later file with the same id replaces the cached one.
     */
    public void setFile(File file) {
        this.files.put(file.get_id(), file);
    }

    /**
     * A group loaded earlier by id, or null when it is not cached.
     */
    public Group getGroup(String groupId) {
        return this.groups.get(groupId);
    }

    /**
     * Groups are cached under their own id, which getGroup must use exactly.
     */
    void setGroup(Group group) {
        this.groups.put(group.get_id(), group);
    }

    public List<Donation> getDonations() {
        return this.donations;
    }

    void setDonations(List<Donation> donations) {
        this.donations = donations;
    }

    /**
     * Returns the cart list itself, so callers add and remove donations on it directly.
     */
    public List<Donation> getCartItems() {
        return this.cartItems;
    }

    public boolean isUserAuthenticated() {
        return this.isUserAuthenticated;
    }

    public void setUserAuthenticated(boolean userAuthenticated) {
        this.isUserAuthenticated = userAuthenticated;
    }

    /**
     * Each shift goes through addAllUnitedShift, so a shift with an id already present replaces
     * the earlier one.
     */
    public void addAllUnitedShifts(AllUnitedShift[] shifts) {
        for (AllUnitedShift shift : shifts) {
            this.addAllUnitedShift(shift);
        }
    }

    public void addAllUnitedShift(AllUnitedShift shift) {
        this.allUnitedShifts.put(shift.getId(), shift);
    }

    public AllUnitedShift getAllUnitedShift(String shiftId) {
        return this.allUnitedShifts.get(shiftId);
    }

    /**
     * Replaces the whole favorites set. Teams sharing a favoritekey collapse to the last one in
     * the array.
     */
    public void setCompetitionFavoriteTeams(FavoriteTeamResponse[] favoriteTeams) {
        this.auCompetitionFavoriteTeams.clear();
        for (FavoriteTeamResponse team : favoriteTeams) {
            this.auCompetitionFavoriteTeams.put(team.favoritekey, team);
        }
    }

    public boolean hasCompetitionFavoriteTeams() {
        return this.auCompetitionFavoriteTeams.size() > 0;
    }

    public FavoriteTeamResponse getCompetitionFavoriteTeam(String key) {
        return this.auCompetitionFavoriteTeams.get(key);
    }

    public void removeCompetitionFavoriteTeam(String key) {
        this.auCompetitionFavoriteTeams.remove(key);
    }

    /**
     * Returns a new list of the values, so changing it does not change the stored favorites. The
     * order follows the HashMap and is unspecified.
     */
    public ArrayList<FavoriteTeamResponse> getCompetitionFavoriteTeams() {
        return new ArrayList<>(this.auCompetitionFavoriteTeams.values());
    }

    /**
     * Marks one object id as needing a refresh. The mark stays until removeObjectIdToUpdate takes
     * it.
     */
    public void setObjectIdToUpdate(String objectId) {
        this.objectIdsToUpdate.add(objectId);
    }

    /**
     * Marks every stored module of this type, enabled or not, by comparing types ignoring case.
     * Null entries in the module list are skipped.
     */
    public void setModuleTypeToUpdate(String moduleType) {
        for (Module module : this.modules) {
            if (module != null && moduleType.equalsIgnoreCase(module.getType())) {
                this.objectIdsToUpdate.add(module.get_id());
            }
        }
    }

    /**
     * Consumes the mark. It returns true only when the id was pending, so a second call for the
     * same id returns false.
     */
    public boolean removeObjectIdToUpdate(String objectId) {
        return this.objectIdsToUpdate.remove(objectId);
    }

    /**
     * Arrays are printed with Arrays.toString, so their elements appear instead of the array's
     * identity.
     */
    @Override
    public String toString() {
        return "DataController{" +
                "isUserAuthenticated=" + this.isUserAuthenticated +
                ", community=" + this.community +
                ", meMembership=" + this.meMembership +
                ", customization=" + this.customization +
                ", modules=" + this.modules +
                ", pages=" + this.pages +
                ", extraFields=" + this.extraFields +
                ", advertisements=" + this.advertisements +
                ", meMemberships=" + this.meMemberships +
                ", meFamilyMemberships=" + this.meFamilyMemberships +
                ", moments=" + this.moments +
                ", matchesUpcoming=" + this.matchesUpcoming +
                ", matchesPlayed=" + this.matchesPlayed +
                ", tmpMatch=" + this.tmpMatch +
                ", overviewWidgets=" + Arrays.toString(this.overviewWidgets) +
                ", ladderLeagueStandings=" + this.ladderLeagueStandings +
                ", allUnitedTeams=" + this.allUnitedTeams +
                ", tennisSearchAvailability=" + this.tennisSearchAvailability +
                ", allUnitedShifts=" + this.allUnitedShifts +
                ", favoriteTeams=" + Arrays.toString(this.favoriteTeams) +
                ", rsvpEvents=" + this.rsvpEvents +
                ", allEvents=" + this.allEvents +
                ", notification=" + this.notification +
                ", storedPages=" + this.storedPages +
                ", pageFeeds=" + this.pageFeeds +
                ", articlePages=" + this.articlePages +
                ", pageDocuments=" + this.pageDocuments +
                ", pageMediaAlbums=" + this.pageMediaAlbums +
                ", mediaAlbumItems=" + this.mediaAlbumItems +
                ", pageSurveys=" + this.pageSurveys +
                ", surveyAnswers=" + this.surveyAnswers +
                ", pledgeSettings=" + this.pledgeSettings +
                ", favorites=" + this.favorites +
                ", knltbClubs=" + this.knltbClubs +
                ", knltbFavoriteTeams=" + this.knltbFavoriteTeams +
                ", knltbFavoritePlayers=" + this.knltbFavoritePlayers +
                ", knltbPlayers=" + this.knltbPlayers +
                ", knltbTeamsByBondsNumber=" + this.knltbTeamsByBondsNumber +
                ", knltbClubTeams=" + this.knltbClubTeams +
                ", knltbTournamentsByBondsNumber=" + this.knltbTournamentsByBondsNumber +
                ", knltbTournamentMatches=" + this.knltbTournamentMatches +
                ", knltbTeamStandings=" + this.knltbTeamStandings +
                ", knltbTeamMatchesProgram=" + this.knltbTeamMatchesProgram +
                ", knltbTeamMatchesPlayed=" + this.knltbTeamMatchesPlayed +
                ", knltbTeamMatchResults=" + this.knltbTeamMatchResults +
                ", knltbTeamsById=" + this.knltbTeamsById +
                ", files=" + this.files +
                ", lastLogin=" + this.lastLogin +
                ", viewedContents=" + this.viewedContents +
                ", objectIdsToUpdate=" + this.objectIdsToUpdate +
                ", customizationsMenu=" + this.customizationsMenu +
                ", objectIdsWithEmojis=" + this.objectIdsWithEmojis +
                ", auCompetitionFavoriteTeams=" + this.auCompetitionFavoriteTeams +
                '}';
    }

    /**
     * Null until reset(Context) has run successfully, because getInstance() alone never fills the
     * app fields.
     */
    public String getAppBundle() {
        return this.appBundle;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getAppBuild() {
        return this.appBuild;
    }
}
