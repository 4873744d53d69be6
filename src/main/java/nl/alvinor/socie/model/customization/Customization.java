package nl.alvinor.socie.model.customization;

import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.model.login.CustomizationColors;
import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * Savable model of a community's visual customization: images, colors, the owning community id,
 * and whether the splash screen hides the logo.
 */
public class Customization extends AbstractSavableObject {

    /**
     * This is a map of maps from String to String; its keys are not interpreted in this class.
     */
    private HashMap<String, Map<String, String>> images;
    private CustomizationColors colors;
    private String community_id;

    /**
     * This is a public primitive with no accessors, so it reads false unless it is set.
     */
    public boolean hideLogoOnSplash;

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public CustomizationColors getColors() {
        return colors;
    }

    public void setColors(CustomizationColors colors) {
        this.colors = colors;
    }

    public HashMap<String, Map<String, String>> getImages() {
        return images;
    }

    public void setImages(HashMap<String, Map<String, String>> images) {
        this.images = images;
    }


}
