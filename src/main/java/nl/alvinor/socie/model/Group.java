/*
 * Models a group within a community: name, photo, about text, free-form extra fields, images,
 * memberships and two nested settings objects. Preferences and ExternalReferences are inner, not
 * static, classes. Each of their instances is tied to an enclosing Group and is created with
 * group.new Preferences(). Serializing one on its own also requires that Group to be serializable.
 * Apart from groupMemberships, every reference field starts as null until a setter or
 * deserialization fills it.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

public class Group extends AbstractSavableObject {

    private String name;
    private String community_id;
    private String photo;
    private String about;
    /**
     * Values are untyped Objects; callers must cast each one and check the type first, or risk a
     * ClassCastException.
     */
    private Map<String, Object> extraFields;
    private ExternalReferences externalReferences;
    /**
     * Starts as an empty list, so getGroupMemberships returns a list even before a setter is
     * called. setGroupMemberships can still replace it with null.
     */
    private List<GroupMembership> groupMemberships = new ArrayList<>();
    private List<KeyId> images;
    /**
     * Null until set, so canJoin and the other flags must be read through a null check on
     * getPreferences.
     */
    private Preferences preferences;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Map<String, Object> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(Map<String, Object> extraFields) {
        this.extraFields = extraFields;
    }

    public List<GroupMembership> getGroupMemberships() {
        return groupMemberships;
    }

    public void setGroupMemberships(List<GroupMembership> groupMemberships) {
        this.groupMemberships = groupMemberships;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public ExternalReferences getExternalReferences() {
        return externalReferences;
    }

    public void setExternalReferences(ExternalReferences externalReferences) {
        this.externalReferences = externalReferences;
    }

    /**
     * Flags default to false, so a freshly built Preferences hides the group and allows neither
     * comments nor joining.
     */
    public class Preferences implements Serializable {
        private boolean isGroupVisible;
        private boolean canComment;
        private boolean canJoin;
        private String type;

        public boolean isGroupVisible() {
            return isGroupVisible;
        }

        public void setGroupVisible(boolean groupVisible) {
            isGroupVisible = groupVisible;
        }

        /**
         * canComment and canJoin have no is or get prefix. JavaBeans introspection therefore sees
         * only their setters as properties.
         */
        public boolean canComment() {
            return canComment;
        }

        public void setCanComment(boolean canComment) {
            this.canComment = canComment;
        }

        public boolean canJoin() {
            return canJoin;
        }

        public void setCanJoin(boolean canJoin) {
            this.canJoin = canJoin;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Team references stored as strings, plus two display-order ints.
     */
    public class ExternalReferences implements Serializable {
        private String activity;
        private String activitycode;
        private String activitycatcode;
        private String teamcode;
        private String techteamid;
        private String displaygroupname;
        /**
         * Both order fields default to 0 when unset, so unset groups sort alongside any group that
         * explicitly has order 0.
         */
        private int displaygrouporder;
        private int displayteamorder;

        /**
         * For an inner class, this constructor also takes the enclosing Group implicitly, so it is
         * not a true no-argument constructor.
         */
        public ExternalReferences() {
        }

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getActivitycode() {
            return activitycode;
        }

        public void setActivitycode(String activitycode) {
            this.activitycode = activitycode;
        }

        public String getActivitycatcode() {
            return activitycatcode;
        }

        public void setActivitycatcode(String activitycatcode) {
            this.activitycatcode = activitycatcode;
        }

        public String getTeamcode() {
            return teamcode;
        }

        public void setTeamcode(String teamcode) {
            this.teamcode = teamcode;
        }

        public String getTechteamid() {
            return techteamid;
        }

        public void setTechteamid(String techteamid) {
            this.techteamid = techteamid;
        }

        public String getDisplaygroupname() {
            return displaygroupname;
        }

        public void setDisplaygroupname(String displaygroupname) {
            this.displaygroupname = displaygroupname;
        }

        public int getDisplaygrouporder() {
            return displaygrouporder;
        }

        public void setDisplaygrouporder(int displaygrouporder) {
            this.displaygrouporder = displaygrouporder;
        }

        public int getDisplayteamorder() {
            return displayteamorder;
        }

        public void setDisplayteamorder(int displayteamorder) {
            this.displayteamorder = displayteamorder;
        }
    }

}
