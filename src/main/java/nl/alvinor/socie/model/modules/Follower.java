/*
 * Savable record linking a membership to something it follows within a community and module. The
 * target is named by separate id fields for a moment, news item, document or photo. Every field is
 * private and is read and written only through plain getters and setters that do no checks.
 * Nothing here requires any particular id to be set, or limits how many are set at once.
 */
package nl.alvinor.socie.model.modules;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Follower extends AbstractSavableObject {

    private String community_id;
    private String module_id;
    private String membership_id;

    /**
     * Each target kind has its own field, and callers decide which ones to fill.
     */
    private String moment_id;
    private String news_id;
    private String document_id;
    private String photo_id;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }
}
