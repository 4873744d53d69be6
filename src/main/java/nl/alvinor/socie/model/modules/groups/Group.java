/*
 * Persisted group model extending AbstractSavableObject: name, community id, description, photo,
 * images, free-form extra fields, its membership list and an optional block of external reference
 * codes. Everything is reached through plain getters and setters; the only built-in default is an
 * empty membership list.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.GroupMembership;
import nl.alvinor.socie.model.nested.KeyId;

public class Group extends AbstractSavableObject {

    /**
     * External reference codes and display ordering for the group. A non-static inner class, so
     * every instance is tied to an enclosing Group and can only be created through one.
     */
    public class ExternalReferences implements Serializable {
        private String activity;
        private String activitycode;
        private String activitycatcode;
        private String teamcode;
        private String techteamid;
        private String displaygroupname;
        /**
         * Order values are plain ints defaulting to zero, so an unset order cannot be told apart
         * from an explicit zero.
         */
        private int displaygrouporder;
        private int displayteamorder;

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

    private String name;
    private String community_id;
    private String about;
    private String photo;
    private List<KeyId> images;
    /**
     * Typed as Map, while Event uses HashMap, so any Map implementation is accepted here.
     */
    private Map<String, Object> extraFields;
    /**
     * Starts as an empty list so a freshly built Group can be iterated without a null check;
     * setGroupMemberships replaces the list and can put null back.
     */
    private List<GroupMembership> groupMemberships = new ArrayList<>();
    /**
     * Null until set; callers must check before reading codes.
     */
    private ExternalReferences externalReferences;
    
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
    
    /**
     * Returns the stored list itself, so callers adding or removing entries change this group
     * directly.
     */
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

    public ExternalReferences getExternalReferences() {
        return externalReferences;
    }

    public void setExternalReferences(ExternalReferences externalReferences) {
        this.externalReferences = externalReferences;
    }
}
