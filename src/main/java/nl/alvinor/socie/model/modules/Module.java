/*
 * Savable description of one community module, holding display data, ordering, enabled state and
 * nested settings objects. Most fields are private with pass-through accessors. The one exception
 * is preferences, which is created on first read so its getter never returns null. The websites
 * and about fields are public, and websites has a getter but no setter.
 */
package nl.alvinor.socie.model.modules;

import java.util.List;

import nl.alvinor.socie.model.About;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ActionMenuOption;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.ModuleAnnouncementWidgetTennis;
import nl.alvinor.socie.model.nested.ModulePayment;
import nl.alvinor.socie.model.nested.ModulePreferences;

public class Module extends AbstractSavableObject {
    /**
     * A fixed serialization id keeps serialized instances compatible only while this value stays
     * unchanged.
     */
    private static final long serialVersionUID = -5164398113203601275L;

    private String name;
    private String type;
    private String iconFa;
    private String community_id;
    /**
     * Boxed, so it can be null; unboxing the result of getOrderNumber while it is unset throws
     * NullPointerException.
     */
    private Integer orderNumber;

    private boolean isEnabled;
    private List<KeyId> pages;
    /**
     * Public, so callers can assign it directly even though no setter exists.
     */
    public List<Website> websites;
    private ModulePreferences preferences;
    private List<ActionMenuOption> actionMenuOptions;
    private ModuleAnnouncementWidgetTennis announcementWidgetTennis;
    private ModulePayment payment;

    public About about;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconFa() {
        return iconFa;
    }

    public void setIconFa(String iconFa) {
        this.iconFa = iconFa;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public List<KeyId> getPages() {
        return pages;
    }

    public List<Website> getWebsites() { return websites; }

    public void setPages(List<KeyId> pages) {
        this.pages = pages;
    }

    public ModulePreferences getPreferences() {
        // Creates an empty ModulePreferences and stores it, so repeated calls return the same
        // instance and merely reading it gives the module a value.
        if (preferences == null) {
            preferences = new ModulePreferences();
        }
        return preferences;
    }

    public void setPreferences(ModulePreferences preferences) {
        this.preferences = preferences;
    }

    public List<ActionMenuOption> getActionMenuOptions() {
        return actionMenuOptions;
    }

    public void setActionMenuOptions(List<ActionMenuOption> actionMenuOptions) {
        this.actionMenuOptions = actionMenuOptions;
    }

    public ModuleAnnouncementWidgetTennis getAnnouncementWidgetTennis() {
        return announcementWidgetTennis;
    }

    public void setAnnouncementWidgetTennis(ModuleAnnouncementWidgetTennis announcementWidgetTennis) {
        this.announcementWidgetTennis = announcementWidgetTennis;
    }

    public ModulePayment getPayment() {
        return payment;
    }

    public void setPayment(ModulePayment payment) {
        this.payment = payment;
    }
}
