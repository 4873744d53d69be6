package nl.alvinor.socie.model.customization;

/**
 * Enumeration with all the options the type of a custom menu might be.
 */
public enum CustomizationsMenuItemType {
    /**
     * Renaming a constant changes its name() and so any text mapped to it.
     */
    MY_EVENTS,
    MY_NOTIFICATIONS,
    MY_GROUPS,
    MY_KNLTB_MEMBERSHIP_CARD,
    MODULE,
    SHARE_INVITE_LINK,
    COMMUNITY_SWITCHER,
    MY_ALLUNITED_MEMBERSHIP_CARD,
}
