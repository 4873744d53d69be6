/*
 * Serializable event model holding descriptive text, begin and end dates, feed, community,
 * membership, page and module ids, images, attachments and free-form extra fields. Three nested
 * value types hold registration settings, response counts and repetition. Fields are private
 * behind plain getters and setters, except four public members that are read and written directly.
 * Joda-Time views of the dates are built on each call rather than stored, and some members carry
 * Jackson's @JsonIgnore so they stay out of JSON mapping.
 */
package nl.alvinor.socie.model.modules.events;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.model.images_files.Attachment;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

import org.joda.time.DateTime;

public class Event extends AbstractSavableObject implements Serializable {
	
	/**
	 * Registration settings for an event: how responses are collected, which answer categories
	 * (present, absent, maybe) are offered, optional per-category caps, and which memberships or
	 * groups may respond. Static nested, so it can be built without an Event instance.
	 */
	public static class Registration implements Serializable {
		private String type;
		private String url;
		private String urlLabel;
		private String group_id;
		private Date beginDate;
		private Date endDate;
		private boolean categoryPresent;
		private boolean categoryAbsent;
		private boolean categoryMaybe;
		private boolean categoryPresentLimited;
		private boolean categoryAbsentLimited;
		private boolean categoryMaybeLimited;
		/**
		 * The Limited flags and these Max counts are stored independently; nothing in this class
		 * checks one against the other or against the Count values.
		 */
		private int categoryPresentMax;
		private int categoryAbsentMax;
		private int categoryMaybeMax;
		private boolean isRegistrableBySuperior;
		private boolean isAnonymous;
		/**
		 * Public with no accessors, unlike the other fields, so it is read and written directly.
		 */
		public String[] allowedMembershipIds;
		/**
		 * Group references as KeyId entries, kept alongside the single group_id string; both are
		 * stored as given.
		 */
		private List<KeyId> groups;


        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlLabel() {
            return urlLabel;
        }

        public void setUrlLabel(String urlLabel) {
            this.urlLabel = urlLabel;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

		public Date getBeginDate() {
			return beginDate;
		}
		
		public void setBeginDate(Date beginDate) {
			this.beginDate = beginDate;
		}
		
		public Date getEndDate() {
			return endDate;
		}
		
		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}
		
		public boolean isCategoryPresent() {
			return categoryPresent;
		}
		
		public void setCategoryPresent(boolean categoryPresent) {
			this.categoryPresent = categoryPresent;
		}
		
		public boolean isCategoryAbsent() {
			return categoryAbsent;
		}
		
		public void setCategoryAbsent(boolean categoryAbsent) {
			this.categoryAbsent = categoryAbsent;
		}
		
		public boolean isCategoryMaybe() {
			return categoryMaybe;
		}
		
		public void setCategoryMaybe(boolean categoryMaybe) {
			this.categoryMaybe = categoryMaybe;
		}
		
		public boolean isCategoryPresentLimited() {
			return categoryPresentLimited;
		}
		
		public void setCategoryPresentLimited(boolean categoryPresentLimited) {
			this.categoryPresentLimited = categoryPresentLimited;
		}
		
		public boolean isCategoryAbsentLimited() {
			return categoryAbsentLimited;
		}
		
		public void setCategoryAbsentLimited(boolean categoryAbsentLimited) {
			this.categoryAbsentLimited = categoryAbsentLimited;
		}
		
		public boolean isCategoryMaybeLimited() {
			return categoryMaybeLimited;
		}
		
		public void setCategoryMaybeLimited(boolean categoryMaybeLimited) {
			this.categoryMaybeLimited = categoryMaybeLimited;
		}
		
		public int getCategoryPresentMax() {
			return categoryPresentMax;
		}
		
		public void setCategoryPresentMax(int categoryPresentMax) {
			this.categoryPresentMax = categoryPresentMax;
		}
		
		public int getCategoryAbsentMax() {
			return categoryAbsentMax;
		}
		
		public void setCategoryAbsentMax(int categoryAbsentMax) {
			this.categoryAbsentMax = categoryAbsentMax;
		}
		
		public int getCategoryMaybeMax() {
			return categoryMaybeMax;
		}
		
		public void setCategoryMaybeMax(int categoryMaybeMax) {
			this.categoryMaybeMax = categoryMaybeMax;
		}
		
		/**
		 * The annotation is on both the getter and the setter, so Jackson neither writes nor reads
		 * this flag; it lives only in the Java object.
		 */
		@JsonIgnore
		public boolean isAnonymous() {
			return isAnonymous;
		}
		
		@JsonIgnore
		public void setAnonymous(boolean isAnonymous) {
			this.isAnonymous = isAnonymous;
		}
		
		public boolean isRegistrableBySuperior() {
			return isRegistrableBySuperior;
		}
		
		public void setRegistrableBySuperior(boolean isRegistrableBySuperior) {
			this.isRegistrableBySuperior = isRegistrableBySuperior;
		}

		public List<KeyId> getGroups() {
			return groups;
		}

		public void setGroups(List<KeyId> groups) {
			this.groups = groups;
		}
	}

	/**
	 * Response tallies per category. A non-static inner class, so each instance holds a reference
	 * to the Event that created it and cannot be constructed without one; serializing a Count also
	 * serializes that Event.
	 */
	public class Count implements Serializable {
		int present;
		int absent;
		int maybe;
		
		public int getPresent() {
			return present;
		}
		
		public void setPresent(int present) {
			this.present = present;
		}
		
		public int getAbsent() {
			return absent;
		}
		
		public void setAbsent(int absent) {
			this.absent = absent;
		}
		
		public int getMaybe() {
			return maybe;
		}
		
		public void setMaybe(int maybe) {
			this.maybe = maybe;
		}
	}

	/**
	 * Repetition settings: an id, a type string and an end date, all stored without validation.
	 */
	public static class Repeat implements Serializable {
        private String _id;
        private String type;
        private Date endDate;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
    }

	private String name;
	private String description;
	private String location;
	private String feed_id;
	private String community_id;
	private String membership_id;
	private String imageUrl;
	private String articleUrl;
	private String page_id;
	private String module_id;
	private Date beginDate;
	private Date endDate;
	/**
	 * Free-form key/value data; declared as HashMap rather than Map, so callers must pass that
	 * concrete type.
	 */
	private HashMap<String, Object> extraFields;
	private List<KeyId> images;
	/**
	 * Null until set, so callers reading registration settings must check it first.
	 */
	private Registration registration;
	private List<Attachment> files;
	/**
	 * Stays null until setCount is called; nothing in this class computes it.
	 */
	private Count count;
	private Repeat repeat;

	@JsonIgnore
	private boolean selected = false;
	private boolean didRespond;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getFeed_id() {
		return feed_id;
	}
	
	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}
	
	public String getCommunity_id() {
		return community_id;
	}
	
	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}
	
	public String getMembership_id() {
		return membership_id;
	}
	
	public void setMembership_id(String membership_id) {
		this.membership_id = membership_id;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
    public String getPage_id() {
	    return page_id;
    }

    public void setPage_id(String page_id) {
	    this.page_id = page_id;
    }

    public String getArticleUrl() {
	    return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
	    this.articleUrl = articleUrl;
    }

    public String getModule_id() {
	    return module_id;
    }

    public void setModule_id(String module_id) {
	    this.module_id = module_id;
    }

    public Date getBeginDate() {
		return beginDate;
	}
	
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
	
	public Date getEndDate() {
		return endDate;
	}
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Wraps the stored Date in a Joda DateTime in the JVM default zone, built fresh on every call;
	 * returns null when beginDate is unset, so callers must check before formatting.
	 */
	public DateTime getBeginDateTime() {
		if (beginDate != null) {
			return new DateTime(beginDate);
		}
		return null;
	}
	
	/**
	 * Same conversion as getBeginDateTime, applied to endDate.
	 */
	public DateTime getEndDateTime() {
		if (endDate != null) {
			return new DateTime(endDate);
		}
		return null;
	}
	
	public HashMap<String, Object> getExtraFields() {
		return extraFields;
	}
	
	public void setExtraFields(HashMap<String, Object> extraFields) {
		this.extraFields = extraFields;
	}
	
	public List<KeyId> getImages() {
		return images;
	}
	
	public void setImages(List<KeyId> images) {
		this.images = images;
	}
	
	public Registration getRegistration() {
		return registration;
	}
    /**
     * Never returns null: when files is unset it hands back a new empty list that is not stored,
     * so anything added to it is lost; otherwise it returns the stored list itself, so changes to
     * that list change this event.
     */
    public List<Attachment> getFiles() {
        return files == null ? new ArrayList<>() : files;
    }

	public void setRegistration(Registration registration) {
		this.registration = registration;
	}
	
	public Count getCount() {
		return count;
	}
	
	public void setCount(Count count) {
		this.count = count;
	}

  public Repeat getRepeat() {
	    return repeat;
    }

  public void setRepeat(Repeat repeat) {
	    this.repeat = repeat;
    }

    @JsonIgnore
	public boolean isSelected() {
		return selected;
	}
	
	@JsonIgnore
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean didRespond() {
		return didRespond;
	}
	
	public void setDidRespond(boolean didRespond) {
		this.didRespond = didRespond;
	}

	/**
	 * Public fields read and written directly, outside the getter and setter pattern; each stays
	 * null until assigned.
	 */
	public AppendedMembership appendedMembership;

	public GroupResponse postedInGroup;
	public AppendedGroup postedInAppendedGroup;
}
