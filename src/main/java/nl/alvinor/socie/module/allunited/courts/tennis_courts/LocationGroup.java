package nl.alvinor.socie.module.allunited.courts.tennis_courts;

/**
 * A group of courts at one location, shown as a collapsible header above its courts.
 */
public class LocationGroup {

    /**
     * Also the key of the group. Courts with an equal name share one header, and folding is stored
     * by this name.
     */
    public String groupName;
    public String groupImageUrl;
}
