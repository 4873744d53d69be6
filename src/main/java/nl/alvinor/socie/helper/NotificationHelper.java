/*
 * Turns notification data into localized text with bold highlights, posts it as a system
 * notification grouped per community, routes a tapped notification to the right screen, and
 * removes posted notifications again. Push data flows from createNotification through the map
 * overload of getLocalizedMessage, which rebuilds a Notification and hands it to the public
 * overload; that overload dispatches on the message key to one getMessage builder. Posted entries
 * share one scheme: the tag is the community id and the int id is the hashCode of the notification
 * id, with id 0 reserved for the community's group summary. openNotification and the cancel
 * methods rely on that same tag and id pair to find and remove what createNotification posted.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.modules.ModuleType;
import nl.alvinor.socie.model.modules.events.EventGroupMembershipCategory;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.notifications.FragmentNavigation;
import nl.alvinor.socie.model.notifications.Notification;
import nl.alvinor.socie.model.notifications.NotificationMessageKey;
import nl.alvinor.socie.module.account.notifications.EnablePushNotificationsDialog;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;

/**
 * Only createNotification and updateSummaryNotification need an instance, because they post
 * through the NotificationManager and context fetched in the constructor; every other member is
 * static and takes its Context as a parameter.
 */
public class NotificationHelper {
    /**
     * Used both for the channel created in the constructor and for every builder, so the two must
     * stay equal or posts on Android 8 and later would target a channel that was never created.
     */
    private static final String CHANNEL_ID = "socie";
    private final NotificationManager nm;
    private final Context context;
    /**
     * Within a community tag this id is kept for the summary entry; the cancel methods skip it
     * when they count or cancel the per-item entries.
     */
    private static final int GROUP_SUMMARY_NOTIFICATION_ID = 0;
    public static final String KEY_CONTENT_ATTACHED = "CONTENT_ATTACHED";
    public static final String KEY_GROUP_INVITE = "GROUP_INVITE";
    public static final String KEY_GROUP_MEMBER_REQUEST = "GROUP_MEMBER_REQUEST";
    public static final String KEY_NEW_COMMENT = "NEW_COMMENT";
    public static final String KEY_NEW_LIKE = "NEW_LIKE";

    /**
     * Building a helper registers the notification channel as a side effect, so any instance that
     * posts has its channel in place before createNotification runs.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8; on older versions NotificationCompat ignores the
        // channel id passed to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notifications_chanel_mame), NotificationManager.IMPORTANCE_DEFAULT);
            // getSystemService can return null, so the channel is only registered when a manager
            // was obtained.
            if (nm != null) {
                nm.createNotificationChannel(notificationChannel);
            }
        }

    }

    /**
     * Returns a localized text for a notification
     */
    public static SpannableString getLocalizedMessage(Context context, Notification notification) {
        // A text is built only when the reference and its message key are present; cases that
        // break out of the switch, and notifications without a key, fall through to the raw server
        // message below. For example, a NEW_CONTENT notification whose module type is not among
        // the inner cases reaches the fallback and shows notification.message unformatted.
        if (notification != null && notification.objectReference != null && notification.objectReference.messageKey != null) {
            switch (notification.objectReference.messageKey) {
                // Attached content shows the server text as is, without bold spans; with no text
                // it breaks out and, since message is null, ends in the null return below.
                case CONTENT_ATTACHED:
                    if (notification.message != null) {
                        return new SpannableString(notification.message);
                    }
                    break;
                // New content is phrased per module type, and each builder bolds the content title
                // and module name it was given.
                case NEW_CONTENT:
                    if (notification.objectReference.moduleType != null) {
                        switch (notification.objectReference.moduleType) {
                            case NEWS:
                                return getMessageNews(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                            case DOCUMENTS:
                                return getMessageDocument(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                            case MEDIA:
                                return getMessageMedia(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                            case MOMENTS:
                                // A moment posted inside a group is phrased with the group's
                                // display name and the sender, instead of the module name used for
                                // plain moments.
                                if (notification.objectReference.postedInAppendedGroup != null) {
                                    return getMessageMomentGroup(context, GroupHelper.getName(context, notification.objectReference.postedInAppendedGroup), notification.objectReference.senderName);
                                }
                                return getMessageMoment(context, notification.objectReference);
                            case BIRTHDAYS:
                                return getMessageBirthdayReminder(context, notification.objectReference.moduleName);
                            case SURVEYS:
                                return getMessageSurvey(context, notification.objectReference.moduleName, notification.objectReference.contentTitle);
                        }
                    }
                    break;
                case NEW_COMMENT:
                    // A comment carrying a birthday membership id is a comment on someone's
                    // birthday, so it gets the birthday wording rather than the post or article
                    // wording.
                    if (notification.objectReference.birthdayMembership_id != null) {
                        return getMessageBirthdayCommentBy(context, notification.objectReference.senderName, notification.objectReference.birthdayName);
                    }
                    return getMessageCommentBy(context, notification.objectReference.contentTitle, notification.objectReference.senderName, notification.objectReference);
                case NEW_LIKE:
                    return getMessageLikeBy(context, notification.objectReference.contentTitle, notification.objectReference.contentEmoji, notification.objectReference.senderName);
                case NEW_PHOTO:
                    return getMessageNewPhoto(context, notification.objectReference.contentTitle);
                case SURVEY_RESULT:
                    return getMessageSurveyResult(context, notification.objectReference.contentTitle);
                case EVENT_REMINDER:
                    // A plain event reminder passes no count, so no extra clause is appended; the
                    // registration reminder below passes moreCount to append the count text.
                    return getMessageEventReminder(context, notification.objectReference.contentTitle, null);
                case EVENTS_REGISTRATION_REMINDER:
                    return getMessageEventReminder(context, notification.objectReference.contentTitle, notification.objectReference.moreCount);
                case EVENT_REGISTERED:
                    return getMessageEventRegistered(context, notification.objectReference.contentTitle, notification.objectReference.categoryType);
                case EVENT_UNREGISTERED:
                    return getMessageEventUnregistered(context, notification.objectReference.contentTitle);
                case BIRTHDAY_CONGRATULATIONS:
                    return getMessageBirthdaySummary(context, notification.objectReference.moduleName);
                case GROUP_INVITE:
                    return getMessageGroupInvite(context, notification.objectReference.senderName, notification.objectReference.contentTitle);
                case GROUP_MEMBER_REQUEST:
                    return getMessageGroupMemberRequest(context, notification.objectReference.senderName, notification.objectReference.contentTitle);
                case GROUP_BECAME_MEMBER:
                    return getMessageGroupBecameMember(context, notification.objectReference.contentTitle);
                case GROUP_BECAME_ADMIN:
                    return getMessageGroupBecameAdmin(context, notification.objectReference.contentTitle);
                case MEMBERSHIP_MENTIONED:
                    return getMessageMembershipTagged(context, notification.objectReference);
                default:
                    break;
            }
        }


        // Fallback for unknown keys and for cases that produced nothing: the server message,
        // unstyled.
        if (notification != null && notification.message != null) {
            return new SpannableString(notification.message);
        }
        // Callers get null only when there is neither a handled key nor a server message; the map
        // overload turns that null into an empty string.
        Log.e("No messageValue handler", "No message handler");
        return null;
    }

    /**
     * Returns a localized message from raw push data
     */
    private static CharSequence getLocalizedMessage(Context context, Map<String, String> rawData) {
        // Rebuilds a Notification from the flat string map of a push payload so the same
        // formatting path serves both push and in-app notifications; absent keys simply leave the
        // matching fields null.
        if (rawData != null) {
            Notification notification = new Notification();
            notification._id = rawData.get("notification_id");
            notification.community_id = rawData.get("community_id");
            notification.message = rawData.get("message");
            notification.objectReference = new Notification.ObjectReference();
            notification.objectReference.module_id = rawData.get("module_id");
            notification.objectReference.moduleName = rawData.get("moduleName");
            notification.objectReference.contentTitle = rawData.get("contentTitle");
            notification.objectReference.senderName = rawData.get("senderName");
            notification.objectReference.birthdayMembership_id = rawData.get("birthdayMembership_id");
            notification.objectReference.birthdayName = rawData.get("birthdayName");
            notification.objectReference.contentEmoji = rawData.get("contentEmoji");
            notification.objectReference.comment_id = rawData.get("comment_id");
            notification.objectReference.moreCount = rawData.get("moreCount");
            // Enum.valueOf throws on a null name (missing key) and on an unknown name, so each
            // parse is isolated and a failure only leaves that one enum field null instead of
            // dropping the whole message.
            try {
                notification.objectReference.messageKey = NotificationMessageKey.valueOf(rawData.get("messageKey"));
            } catch (Exception ignored) {
            }
            try {
                notification.objectReference.moduleType = ModuleType.valueOf(rawData.get("moduleType"));
            } catch (Exception ignored) {
            }
            try {
                notification.objectReference.categoryType = EventGroupMembershipCategory.valueOf(rawData.get("categoryType"));
            } catch (Exception ignored) {
            }
            // The group objects are created only when the payload names a group, so the MOMENTS
            // case and the group navigation see a non-null postedInAppendedGroup only for group
            // payloads; the group name may still be null.
            if (rawData.containsKey("postedInGroup_id")) {
                notification.objectReference.postedInGroup_id = rawData.get("postedInGroup_id");
                notification.objectReference.postedInAppendedGroup = new AppendedGroup();
                notification.objectReference.postedInAppendedGroup._id = notification.objectReference.postedInGroup_id;
                notification.objectReference.postedInAppendedGroup.name = rawData.get("postedInGroupName");
            }
            // Keeps the bold spans; with no text for the payload the message is left empty.
            SpannableString message = getLocalizedMessage(context, notification);
            return message != null ? message : "";
        }

        // Reached only when no map was given.
        return null;
    }

    /**
     * Fills the resource text with the title and module name, then bolds the first occurrence of
     * each value found with indexOf. With a formatted text such as "Summer was posted in News",
     * "Summer" is bolded over 0 to 6 and "News" over 21 to 25. Both values must be non-null and
     * appear in the formatted text, since length() needs an object and setSpan rejects the start
     * of -1 that indexOf gives for a missing value. The document, media and survey builders below
     * follow the same pattern with their own resource.
     */
    private static SpannableString getMessageNews(Context context, String moduleName, String contentTitle) {
        String message = context.getString(R.string.notifications_new_news, contentTitle, moduleName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(contentTitle), message.indexOf(contentTitle) + contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same formatting and bolding as getMessageNews, with the document resource.
     */
    private static SpannableString getMessageDocument(Context context, String moduleName, String contentTitle) {
        String message = context.getString(R.string.notifications_new_document, contentTitle, moduleName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(contentTitle), message.indexOf(contentTitle) + contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same formatting and bolding as getMessageNews, with the media resource.
     */
    private static SpannableString getMessageMedia(Context context, String moduleName, String contentTitle) {
        String message = context.getString(R.string.notifications_new_media, contentTitle, moduleName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(contentTitle), message.indexOf(contentTitle) + contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same formatting and bolding as getMessageNews, with the survey resource.
     */
    private static SpannableString getMessageSurvey(Context context, String moduleName, String contentTitle) {
        String message = context.getString(R.string.notifications_new_survey, contentTitle, moduleName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(contentTitle), message.indexOf(contentTitle) + contentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Unlike the fixed-pattern builders, this one tolerates null values: getString formats a null
     * argument as the text "null", and the null checks below only skip the bolding.
     */
    private static SpannableString getMessageMoment(Context context, Notification.ObjectReference referenceObject) {
        String momentsTitle = referenceObject.moduleName;
        String name = referenceObject.senderName;
        if (referenceObject.appendedGroup != null) {
            // Use the group name instead of the sender name when the moment was posted by a group
            name = GroupHelper.getName(context, referenceObject.appendedGroup);
        }

        String message = context.getString(R.string.notifications_new_moment, name, momentsTitle);
        SpannableString spannableString = new SpannableString(message);
        if (name != null) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(name), message.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (momentsTitle != null) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(momentsTitle), message.indexOf(momentsTitle) + momentsTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Sender and group name may each be null; a null value is still formatted into the text but
     * gets no bold span.
     */
    private static SpannableString getMessageMomentGroup(Context context, String groupName, String senderName) {
        String message = context.getString(R.string.notifications_new_moment_in_group, senderName, groupName);
        SpannableString spannableString = new SpannableString(message);
        if (senderName != null) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (groupName != null) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * When the comment replies to a post whose sender membership is known, the text says whose
     * post it was, either the current user's or the parent sender's full name. Otherwise one of
     * four texts is picked by which of title and sender are present: neither gives the generic
     * text, only a title gives "comment on", only a sender gives "comment by", and both give the
     * combined text.
     */
    private static SpannableString getMessageCommentBy(Context context, String articleTitle, String senderName, Notification.ObjectReference referenceObject) {
        if (senderName != null && referenceObject != null && referenceObject.parentSenderAppendedMembership != null) {
            Membership meMembership = DataController.getInstance().getMeMembership();
            // The current user is matched against parentSenderMembership_id ignoring case; a match
            // selects the "on your post" wording, so the user's own name is never looked up.
            if (meMembership != null && meMembership.get_id() != null && meMembership.get_id().equalsIgnoreCase(referenceObject.parentSenderMembership_id)) {
                String message = context.getString(R.string.notifications_new_comment_by_on_post_you, senderName);
                int senderNameIndex = message.indexOf(senderName);
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), senderNameIndex, senderNameIndex + senderName.length(), 0);
                return spannableString;
            }

            // The parent sender's name is derived from the appended membership, which was required
            // to be non-null by the outer condition.
            String parentSenderName = MembershipHelper.getFullName(context, referenceObject.parentSenderAppendedMembership);
            String message = context.getString(R.string.notifications_new_comment_by_on_post, senderName, parentSenderName);
            int senderNameIndex = message.indexOf(senderName);
            int parentSenderNameIndex = message.indexOf(parentSenderName);
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), senderNameIndex, senderNameIndex + senderName.length(), 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), parentSenderNameIndex, parentSenderNameIndex + parentSenderName.length(), 0);
            return spannableString;
        }

        // Neither a title nor a sender: the plain text needs no spans.
        if (articleTitle == null && senderName == null) {
            return new SpannableString(context.getString(R.string.notifications_new_comment));
        }
        if (senderName == null) {
            String message = context.getString(R.string.notifications_new_comment_on, articleTitle);
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(articleTitle), message.indexOf(articleTitle) + articleTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        if (articleTitle == null) {
            String message = context.getString(R.string.notifications_new_comment_by, senderName);
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        String message = context.getString(R.string.notifications_new_comment_by_on, senderName, articleTitle);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(articleTitle), message.indexOf(articleTitle) + articleTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A missing sender gives the generic comment text; with a sender, the text names the birthday
     * person too when birthdayName is present, and both names are bolded.
     */
    private static SpannableString getMessageBirthdayCommentBy(Context context, String senderName, String birthdayName) {
        if (senderName == null) {
            return new SpannableString(context.getString(R.string.notifications_new_comment));
        } else {
            if (birthdayName == null) {
                String message = context.getString(R.string.birthdays_notification_comment, senderName);
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else {
                String message = context.getString(R.string.birthdays_notification_comment_name, senderName, birthdayName);
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(birthdayName), message.indexOf(birthdayName) + birthdayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            }
        }
    }

    /**
     * The optional count text is joined after a single space, and the bold search runs over the
     * combined text, so it finds the title in the reminder part as long as the title appears there
     * first. eventTitle must be non-null for the span.
     */
    private static SpannableString getMessageEventReminder(Context context, String eventTitle, String moreCount) {
        String message = context.getString(R.string.notifications_event_reminder, eventTitle);
        if (moreCount != null) {
            message = message + " ";
            message = message + context.getString(R.string.common_and_count_more, moreCount);
        }
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventTitle), message.indexOf(eventTitle) + eventTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The registration state defaults to the present text when no category is given; ABSENT and
     * MAYBE switch it, and any other category is logged and keeps the present text.
     */
    private static SpannableString getMessageEventRegistered(Context context, String eventTitle, EventGroupMembershipCategory categoryType) {
        String eventRegisteredCategory = context.getString(R.string.event_present);
        if (categoryType != null) {
            if (categoryType == EventGroupMembershipCategory.ABSENT) {
                eventRegisteredCategory = context.getString(R.string.event_absent);
            } else if (categoryType == EventGroupMembershipCategory.MAYBE) {
                eventRegisteredCategory = context.getString(R.string.event_maybe);
            } else {
                Log.e("NotificationHelper", "Unknown event categoryType");
            }
        }

        // The category label and the event title are both bolded by their first occurrence in the
        // formatted text.
        String message = context.getString(R.string.notifications_event_registered, eventRegisteredCategory, eventTitle);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventRegisteredCategory), message.indexOf(eventRegisteredCategory) + eventRegisteredCategory.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventTitle), message.indexOf(eventTitle) + eventTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds the event title; eventTitle must be non-null and appear in the formatted text.
     */
    private static SpannableString getMessageEventUnregistered(Context context, String eventTitle) {
        String message = context.getString(R.string.notifications_event_unregistered, eventTitle);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(eventTitle), message.indexOf(eventTitle) + eventTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds the module name; moduleName must be non-null and appear in the formatted text.
     */
    private static SpannableString getMessageBirthdayReminder(Context context, String moduleName) {
        String message = context.getString(R.string.birthdays_notification_new, moduleName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same as the birthday reminder, with the congratulations resource.
     */
    private static SpannableString getMessageBirthdaySummary(Context context, String moduleName) {
        String message = context.getString(R.string.birthdays_notification_congratulations, moduleName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(moduleName), message.indexOf(moduleName) + moduleName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds the survey title; surveyTitle must be non-null and appear in the formatted text.
     */
    private static SpannableString getMessageSurveyResult(Context context, String surveyTitle) {
        String message = context.getString(R.string.notifications_survey_result, surveyTitle);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(surveyTitle), message.indexOf(surveyTitle) + surveyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds the album title; photoAlbumTitle must be non-null and appear in the formatted text.
     */
    private static SpannableString getMessageNewPhoto(Context context, String photoAlbumTitle) {
        String message = context.getString(R.string.notifications_new_photos, photoAlbumTitle);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(photoAlbumTitle), message.indexOf(photoAlbumTitle) + photoAlbumTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Without an item title the text names only the sender and the emoji; with a title it also
     * names the item. The emoji itself is never bolded, and senderName must be non-null in both
     * branches.
     */
    private static SpannableString getMessageLikeBy(Context context, String itemTitle, String itemEmoji, String senderName) {
        if (itemTitle == null) {
            String message = context.getString(R.string.notifications_new_emoji, senderName, itemEmoji);
            SpannableString spannableString = new SpannableString(message);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        String message = context.getString(R.string.notifications_new_emoji_for, senderName, itemEmoji, itemTitle);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(itemTitle), message.indexOf(itemTitle) + itemTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Bolds both the sender and the group name; both must be non-null and appear in the formatted
     * text.
     */
    private static SpannableString getMessageGroupInvite(Context context, String senderName, String groupName) {
        String message = context.getString(R.string.notifications_new_group_invite, senderName, groupName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same pattern as the group invite, with the member request resource.
     */
    private static SpannableString getMessageGroupMemberRequest(Context context, String senderName, String groupName) {
        String message = context.getString(R.string.notifications_new_group_member_request, senderName, groupName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(senderName), message.indexOf(senderName) + senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Bolds the group name; groupName must be non-null and appear in the formatted text.
     */
    private static SpannableString getMessageGroupBecameMember(Context context, String groupName) {
        String message = context.getString(R.string.notifications_became_group_member, groupName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same pattern as becoming a member, with the admin resource.
     */
    private static SpannableString getMessageGroupBecameAdmin(Context context, String groupName) {
        String message = context.getString(R.string.notifications_became_group_admin, groupName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(groupName), message.indexOf(groupName) + groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private static SpannableString getMessageMembershipTagged(Context context, Notification.ObjectReference objectReference) {
        // String.valueOf turns a null sender into the text "null", so the indexOf and length calls
        // below never receive null; a tag in a comment, marked by comment_id, picks the comment
        // wording over the post wording.
        String senderName = String.valueOf(objectReference.senderName);
        String message;
        if (objectReference.comment_id != null) {
            message = context.getString(R.string.notifications_tagged_membership_comment, senderName);
        } else {
            message = context.getString(R.string.notifications_tagged_membership_post, senderName);
        }
        int senderNameIndex = message.indexOf(senderName);
        SpannableString spannableString = new SpannableString(message);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), senderNameIndex, senderNameIndex + senderName.length(), 0);
        return spannableString;
    }

    /**
     * Posts one system notification for a push payload and then refreshes the community's summary
     * entry. The notification id is also recorded in a per-membership string set in the default
     * preferences, under the membership id followed by "_notificationCounter". Adding an id that
     * is already in the set leaves its size unchanged.
     */
    public void createNotification(Map<String, String> rawData) {
        String communityId = rawData.get("community_id");
        String notificationId = rawData.get("notification_id");
        String membershipId = rawData.get("membership_id");
        String communityName = rawData.get("community");
        String membershipName = rawData.get("membership");
        CharSequence message = getLocalizedMessage(context, rawData);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Copy the stored set, the returned instance must not be modified
        Set<String> tags = new HashSet<>(preferences.getStringSet(membershipId + "_notificationCounter", new HashSet<>()));
        tags.add(notificationId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(membershipId + "_notificationCounter", tags);
        editor.apply();

        // The tap goes through the splash screen with the community, membership and notification
        // ids as extras.
        Intent notifyIntent = new Intent(context, ActSplashscreen.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // PendingIntent matching ignores extras but compares the action, so a unique action keeps
        // two notifications sharing request code 0 from reusing one PendingIntent with the first
        // one's extras.
        notifyIntent.setAction(Long.toString(System.currentTimeMillis()));
        notifyIntent.putExtra("community_id", communityId);
        notifyIntent.putExtra("membership_id", membershipId);
        notifyIntent.putExtra("notification_id", notificationId);
        // Android 12 and later require an explicit mutability flag for PendingIntents.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
        // The large icon is the community logo read through FileHelper for this community; it is
        // only used when a bitmap with a positive width and height came back.
        FileHelper fileHelper = new FileHelper(context, communityId);
        Bitmap bitmap = fileHelper.getBitmap("logo_SQR500");
        // With a community name the body becomes two lines, with the name bolded on the first. For
        // "Club" the span covers 0 to 4 and the message starts after the newline at 5.
        if (communityName != null) {
            SpannableStringBuilder messageBold = new SpannableStringBuilder();
            messageBold.append(communityName).append("\n").append(message);
            messageBold.setSpan(new StyleSpan(Typeface.BOLD), 0, communityName.length(), 0);
            message = messageBold;
        }
        // Big text style lets the expanded notification show the whole multi-line message instead
        // of a single truncated line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_notification);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            builder.setLargeIcon(bitmap);
        }
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setSubText(membershipName);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(notifyPendingIntent);
        // The group key matches the one used by the summary entry, so the system bundles every
        // item of a community under it.
        builder.setGroup(communityId);
        builder.setShowWhen(true);
        builder.setAutoCancel(true);
        // The membership id stored in the extras is what cancelAllNotifications reads back to
        // select one membership's entries.
        Bundle extras = new Bundle();
        extras.putString("membership_id", membershipId);
        builder.setExtras(extras);

        // A server notification id maps to a stable int through hashCode, so a repeated push
        // replaces its earlier entry, and openNotification can cancel it with the same hash.
        // Without an id, a random value in 0 to Integer.MAX_VALUE - 1 is used, so that entry can't
        // be matched again by id.
        int notificationIntId;
        if (notificationId != null) {
            notificationIntId = notificationId.hashCode();
        } else {
            notificationIntId = new SecureRandom().nextInt(Integer.MAX_VALUE);
        }
        // The community id as tag scopes the int id, which lets the same id value live in
        // different communities.
        nm.notify(communityId, notificationIntId, builder.build());

        // Update summary set for group
        updateSummaryNotification(bitmap, communityId, communityName, notifyPendingIntent);
    }

    /**
     * Posts the group summary under the community tag with the reserved id 0, so each call
     * replaces the single summary rather than adding one. It carries no inbox lines of its own and
     * reuses the tap intent and logo of the latest item.
     */
    private void updateSummaryNotification(Bitmap bitmap, String communityId, String communityName, PendingIntent notifyPendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_notification);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        builder.setStyle(inboxStyle);
        builder.setGroup(communityId);
        builder.setGroupSummary(true);
        builder.setAutoCancel(true);
        builder.setSubText(communityName);
        builder.setContentIntent(notifyPendingIntent);

        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            builder.setLargeIcon(bitmap);
        }

        builder.build();
        nm.notify(communityId, GROUP_SUMMARY_NOTIFICATION_ID, builder.build());
    }

    /**
     * Resolves the hosting activity from the context, then either shows the photo viewer or
     * navigates by the notification's reference, and at the end cancels the matching system entry
     * using the community id and the hash of _id, as createNotification posted it. The
     * notification and its _id must be non-null for that last step.
     */
    public static void openNotification(Context context, Notification notification, boolean fromInApp) {
        FragmentActivity fragmentActivity = null;
        Activity mainActivity = Util.getActivityByContext(context);
        MainActivity activity = null;
        if (mainActivity instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) mainActivity;
        }
        if (mainActivity instanceof MainActivity) {
            activity = (MainActivity) mainActivity;
        }

        // Photo references skip the navigation lookup, but only when a FragmentActivity hosts the
        // viewer; otherwise they go through the regular path.
        if (notification.objectReference != null && notification.objectReference.photo_id != null && fragmentActivity != null) {
            // Show the photo directly in the media viewer
            showNotificationPhoto(fragmentActivity, notification);
        } else {
            // Open the right deep link screen depending on the type
            FragmentNavigation navigation = getNavigationForReference(context, notification);

            // Deep navigation happens when a target exists and the notification either has no
            // message or was opened from outside the app. An in-app tap on a notification with
            // text goes to the detail screen below instead; for example, fromInApp true with
            // message "x" and an article target ends at notification_fragment.
            if (navigation != null && (notification.message == null || !fromInApp)) {
                // Opening from the system tray first switches MainActivity to the notifications
                // module before navigating.
                if (!fromInApp && activity != null) {
                    activity.openMyNotificationsModule();
                }
                // Attached content goes to the notification detail screen with the whole
                // notification, even when a target was found.
                if (notification.objectReference != null && notification.objectReference.messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notification", notification);
                    NavigationHelper.navigate(context, R.id.notification_fragment, bundle);
                } else {
                    NavigationHelper.navigate(context, navigation.fragmentResourceId, navigation.bundle);
                }

                // Comment and like notifications open the comments after the target screen.
                if (isCommentNotification(notification)) {
                    // Go to the comments for this comment notification
                    openComment(context, notification);
                }
            } else {
                // A birthday notification without a target opens its module directly. In-app it
                // goes by module id; from outside, the module is looked up in DataController first
                // and nothing opens when it is unknown.
                if (activity != null && navigation == null && notification.objectReference != null && notification.objectReference.moduleType == ModuleType.BIRTHDAYS) {
                    // Go directly to the birthday module
                    if (fromInApp) {
                        activity.openModule(notification.objectReference.module_id);
                    } else {
                        nl.alvinor.socie.model.modules.Module module = DataController.getInstance().getModule(notification.objectReference.module_id);
                        if (module != null) {
                            activity.openNotificationModule(module.get_id());
                        }
                    }
                } else {
                    // Everything else lands on the notification detail screen, again after
                    // switching to the notifications module when opened from outside.
                    if (!fromInApp && activity != null) {
                        activity.openMyNotificationsModule();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notification", notification);
                    NavigationHelper.navigate(context, R.id.notification_fragment, bundle);
                }
            }

        }
        cancelNotification(context, notification.community_id, notification._id.hashCode());
    }

    /**
     * Maps a reference to a destination and its arguments. The first matching check wins, so a
     * reference carrying both document_id and event_id opens the document. A null result means no
     * deep link; that covers a moment without a message key, because its branch matches but
     * returns nothing and the checks after it are never reached.
     */
    public static FragmentNavigation getNavigationForReference(Context context, Notification notification) {
        if (notification != null && notification.objectReference != null) {
            // An album opens only when no photo is named; photo references are handled by the
            // media viewer in openNotification.
            if (notification.objectReference.album_id != null && notification.objectReference.photo_id == null) {
                // Album reference
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("page_id", notification.objectReference.page_id);
                bundle.putString("album_id", notification.objectReference.album_id);
                return new FragmentNavigation(R.id.album_fragment, bundle);
            } else if (notification.objectReference.document_id != null) {
                // Document reference
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("page_id", notification.objectReference.page_id);
                bundle.putString("document_id", notification.objectReference.document_id);
                return new FragmentNavigation(R.id.document_fragment, bundle);
            } else if (notification.objectReference.event_id != null) {
                // Event reference
                Bundle bundle = new Bundle();
                bundle.putString("event_id", notification.objectReference.event_id);
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("page_id", notification.objectReference.page_id);
                return new FragmentNavigation(R.id.event_fragment, bundle);
            } else if (notification.objectReference.news_id != null) {
                // News reference
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("page_id", notification.objectReference.page_id);
                bundle.putString("news_id", notification.objectReference.news_id);
                bundle.putBoolean("singleItem", true);
                return new FragmentNavigation(R.id.article_fragment, bundle);
            } else if (notification.objectReference.moment_id != null) {
                if (notification.objectReference.messageKey != null) {
                    // Open the moments
                    Bundle bundle = new Bundle();
                    bundle.putString("module_id", notification.objectReference.module_id);
                    bundle.putString("moment_id", notification.objectReference.moment_id);
                    bundle.putBoolean("hideMenu", true);
                    bundle.putSerializable("notification", notification);
                    return new FragmentNavigation(R.id.moments_fragment, bundle);
                }
            } else if (notification.objectReference.survey_id != null) {
                // Survey reference
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("page_id", notification.objectReference.page_id);
                bundle.putString("survey_id", notification.objectReference.survey_id);
                return new FragmentNavigation(R.id.survey_fragment, bundle);
            } else if (notification.objectReference.donation_id != null) {
                // Donation reference
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("donation_id", notification.objectReference.donation_id);
                // Donations also pass the module found by type "donations" to the navigation.
                return new FragmentNavigation(R.id.detail_donation_fragment, bundle, DataController.getInstance().getModuleByType("donations"));
            } else if (notification.objectReference.birthdayMembership_id != null) {
                // Open the comments
                String name = MembershipHelper.getFullName(context, notification.objectReference.birthdayAppendedMembership);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.objectReference.module_id);
                bundle.putString("idKey", "birthdays");
                bundle.putString("idValue", notification.objectReference.birthdayMembership_id);
                bundle.putString("birthday_name", name);
                bundle.putString("comment_id", notification.objectReference.comment_id);
                return new FragmentNavigation(R.id.comments_fragment, bundle);
            } else if (notification.objectReference.messageKey == NotificationMessageKey.GROUP_INVITE || notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_MEMBER || notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_ADMIN) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group", notification.objectReference.postedInAppendedGroup);
                return new FragmentNavigation(R.id.group_fragment, bundle);
            } else if (notification.objectReference.messageKey == NotificationMessageKey.GROUP_MEMBER_REQUEST) {
                // Member request reference
                Bundle bundle = new Bundle();
                bundle.putString("group_id", notification.objectReference.postedInGroup_id);
                bundle.putBoolean("show_group_header", true);
                return new FragmentNavigation(R.id.member_requests_fragment, bundle);
            } else if (notification.objectReference.messageKey == NotificationMessageKey.EVENTS_REGISTRATION_REMINDER) {
                // The registration reminder opens the presence screen without arguments.
                return new FragmentNavigation(R.id.report_presence_fragment);
            }
        }
        return null;
    }

    /**
     * Shows the photo in a media viewer dialog. For comment and like notifications it also starts
     * a full-screen activity on the photo's comment thread, keyed by "photos" and the photo id,
     * and a like additionally sets toPageEmoji.
     */
    public static void showNotificationPhoto(FragmentActivity fragmentActivity, Notification notification) {
        MediaViewerFragment mediaViewerFragment = MediaViewerFragment.newInstance(notification);
        mediaViewerFragment.show(fragmentActivity.getSupportFragmentManager(), "MEDIA_VIEWER");



        if (isCommentNotification(notification)) {
            // Go to the comments for this comment notification
            Intent intent = new Intent(fragmentActivity, FullScreenFragmentActivity.class);
            intent.putExtra("start_destination", R.id.comments_fragment);
            intent.putExtra("module_id", notification.objectReference.module_id);
            intent.putExtra("page_id", notification.objectReference.page_id);
            intent.putExtra("idKey", "photos");
            intent.putExtra("idValue", notification.objectReference.photo_id);
            intent.putExtra("comment_id", notification.objectReference.comment_id);
            if (notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE) {
                intent.putExtra("toPageEmoji", true);
            }
            fragmentActivity.startActivity(intent);
        }
    }

    /**
     * Opens the comment thread of the referenced item, choosing the id key in the order document,
     * moment, news. When none of those ids is set, the bundle holds only the module and comment
     * ids. Birthday comments are skipped here because getNavigationForReference already sends them
     * to the comments screen.
     */
    private static void openComment(Context context, Notification notification) {
        if (notification != null && notification.objectReference != null && notification.objectReference.birthdayMembership_id != null) {

            // Nothing to open for birthday notifications
        } else {
            Bundle comments = new Bundle();
            if (notification != null && notification.objectReference != null) {
                comments.putString("module_id", notification.objectReference.module_id);
                comments.putString("comment_id", notification.objectReference.comment_id);
                if (notification.objectReference.document_id != null) {
                    comments.putString("idKey", "documents");
                    comments.putString("idValue", notification.objectReference.document_id);
                } else if (notification.objectReference.moment_id != null) {
                    comments.putString("idKey", "moments");
                    comments.putString("idValue", notification.objectReference.moment_id);
                } else if (notification.objectReference.news_id != null) {
                    comments.putString("idKey", "news");
                    comments.putString("idValue", notification.objectReference.news_id);
                }
                // Likes open the emoji page of the comments screen instead of the comment list.
                if (notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE) {
                    comments.putBoolean("toPageEmoji", true);
                }
            }
            NavigationHelper.navigate(context, R.id.comments_fragment, comments);
        }
    }

    /**
     * Delegates with no community or membership names and no cancel listener.
     */
    public static void enableNotifications(final Context context, String communityId, String membershipId, VolleyFeedLoader.VolleyFeedListener<?> followersReceiver) {
        enableNotifications(context, communityId, membershipId, null, null, followersReceiver);
    }
    /**
     * Delegates with no cancel listener.
     */
    public static void enableNotifications(final Context context, String communityId, String membershipId, String communityName, String membershipName, VolleyFeedLoader.VolleyFeedListener<?> followersReceiver) {
        enableNotifications(context, communityId, membershipId, communityName, membershipName, followersReceiver, null);
    }

    /**
     * Registers the membership as a follower through VolleyFeedLoader. If there is no current
     * membership, or its preferences don't have push enabled, a dialog asks first, and the
     * follower call runs only from the dialog's callback; cancelling goes to the given listener.
     */
    public static void enableNotifications(final Context context, String communityId, String membershipId, String communityName, String membershipName, VolleyFeedLoader.VolleyFeedListener<?> followersReceiver, View.OnClickListener logoutOrCancelClickListener) {
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership == null || membership.getPreferences() == null || !membership.getPreferences().isPushEnabled()) {
            EnablePushNotificationsDialog enablePushNotificationsDialog = new EnablePushNotificationsDialog(context);
            enablePushNotificationsDialog.setOnCancelClickListener(logoutOrCancelClickListener);
            enablePushNotificationsDialog.show(() -> new VolleyFeedLoader(followersReceiver, context).setFollower(communityId, membershipId, communityName, membershipName));
        } else {
            new VolleyFeedLoader(followersReceiver, context).setFollower(communityId, membershipId, communityName, membershipName);
        }
    }

    /**
     * True for comment and like keys, and for any reference with a comment id, so a mention inside
     * a comment also counts.
     */
    public static boolean isCommentNotification(Notification notification) {
        return notification != null && notification.objectReference != null && (notification.objectReference.messageKey == NotificationMessageKey.NEW_COMMENT || notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE || notification.objectReference.comment_id != null);
    }

    /**
     * Cancels one entry and, on Android 6 and later, drops the community's summary once no other
     * entry with that tag remains. The tag is compared ignoring case, and the summary id itself is
     * not counted. For example, with items A and B posted, cancelling A leaves a count of 1 and
     * the summary stays; cancelling B then gives 0 and the summary is removed. Before Android 6
     * active notifications can't be queried, so the summary is left in place.
     */
    public static void cancelNotification(Context context, String communityId, int notificationIntId) {
        if (communityId == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(communityId, notificationIntId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            int count = 0;
            for (StatusBarNotification activeNotification : activeNotifications) {
                if (activeNotification != null && StringHelper.equalsIgnoreCase(activeNotification.getTag(), communityId) && activeNotification.getId() != GROUP_SUMMARY_NOTIFICATION_ID) {
                    count++;
                }
            }

            if (count == 0) {
                notificationManager.cancel(communityId, GROUP_SUMMARY_NOTIFICATION_ID);
            }
        }
    }

    /**
     * On Android 6 and later, cancels each entry of the community whose extras carry this
     * membership id, through cancelNotification so the summary disappears with the last item. On
     * older versions every notification of the app is cancelled, whatever its community or
     * membership.
     */
    public static void cancelAllNotifications(Context context, String communityId, String membershipId) {
        if (communityId == null || membershipId == null) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification activeNotification : activeNotifications) {
                // The membership id comes from the extras set in createNotification; the summary
                // has none and is excluded by its id as well.
                if (activeNotification != null && StringHelper.equalsIgnoreCase(activeNotification.getTag(), communityId) && activeNotification.getId() != GROUP_SUMMARY_NOTIFICATION_ID && activeNotification.getNotification().extras != null && activeNotification.getNotification().extras.getString("membership_id") != null && activeNotification.getNotification().extras.getString("membership_id").equals(membershipId)) {
                    cancelNotification(context, communityId, activeNotification.getId());
                }
            }
        } else {
            notificationManager.cancelAll();
        }
    }
}
