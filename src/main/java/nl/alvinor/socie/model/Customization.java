/*
 * Holds a community's visual settings: a colour map, a two-level image map and a flag to hide the
 * logo on the splash screen. The getters return the stored maps themselves, so changing a returned
 * map changes this object.
 */
package nl.alvinor.socie.model;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Customization extends AbstractSavableObject {
    private String community_id;
    private HashMap<String, String> colors;
    /**
     * Two levels of string keys; either the outer map or an inner map may be null if never set.
     */
    private HashMap<String, Map<String, String>> images;
    public boolean hideLogoOnSplash;

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public HashMap<String, String> getColors() {
        return colors;
    }

    public void setColors(HashMap<String, String> colors) {
        this.colors = colors;
    }

    public HashMap<String, Map<String, String>> getImages() {
        return images;
    }

    public void setImages(HashMap<String, Map<String, String>> images) {
        this.images = images;
    }


}
