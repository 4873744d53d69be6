/*
 * Holds one feed post as plain data. The class sets none of its fields itself, and each getter
 * returns its stored value unchanged.
 */
package nl.alvinor.socie.model.modules.media;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A post from a social media feed; platform is for example TWITTER.
 */
public class Social implements Serializable {
    private String platform;
    private String postId;
    private String userId;
    private String userName;
    private String profileName;
    private String avatarUrl;
    private String message;
    private Date publishDate;
    /**
     * Each image is a plain string, not a sized ImageItem as in MediaItem.
     */
    private List<String> images;
    /**
     * Plain ints, so a count that is not set reads as 0.
     */
    private int retweetCount;
    private int favoriteCount;

    public String getPlatform() {
        return platform;
    }

    public String getPostId() {
        return postId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this post.
     */
    public List<String> getImages() {
        return images;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }
}
