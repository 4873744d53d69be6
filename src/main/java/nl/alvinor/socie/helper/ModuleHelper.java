package nl.alvinor.socie.helper;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.customization.CustomizationsMenu;
import nl.alvinor.socie.model.customization.CustomizationsMenuItem;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.GroupModuleResponse;

public final class ModuleHelper {

    /**
     * Module types whose new content can be followed for push notifications.
     */
    private static final String[] FOLLOWABLE_MODULE_TYPES = {
            "NEWS", "EVENTS", "DOCUMENTS", "MEDIA", "SURVEYS", "BIRTHDAYS", "SOCIAL", "MOMENTS"
    };

    private ModuleHelper() {
        // not initializable
    }

    /**
     * A community with auth level MEMBERSHIP locks every module until the user has verified
     * himself (pin code, biometrics or password) in this session. A null module has no access.
     */
    public static boolean hasAccessToModule(Module module) {
        if (module == null) {
            return false;
        }
        Community community = DataController.getInstance().getCommunity();
        // The auth level is matched case-sensitively. Any other level, or no community, leaves
        // every non-null module open.
        if (community != null && "MEMBERSHIP".equals(community.getAuthLevel())) {
            return DataController.getInstance().isUserAuthenticated();
        }
        return true;
    }

    /**
     * Only enabled modules count; the type is matched ignoring case.
     */
    public static boolean hasModuleType(String type) {
        return DataController.getInstance().hasAccessToModuleType(type);
    }

    /**
     * Whether the MEMBERS module lets members edit their membership in the app itself.
     */
    public static boolean isMembersModuleMembershipEditable() {
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        // A module without preferences counts as not editable.
        return module != null && module.getPreferences() != null && module.getPreferences().isMembershipEditable();
    }

    public static boolean canFollowModuleType(String type) {
        // Matched ignoring case; a null type is never followable.
        if (type != null) {
            for (String followableType : FOLLOWABLE_MODULE_TYPES) {
                if (followableType.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The enabled modules whose type can be followed; empty when no modules are loaded.
     */
    public static List<Module> getFollowableModules() {
        List<Module> followableModules = new ArrayList<>();
        List<Module> modules = DataController.getInstance().getModules();
        if (modules != null) {
            // Every loaded module must be non-null, since its type is read directly.
            for (Module module : modules) {
                if (canFollowModuleType(module.getType())) {
                    followableModules.add(module);
                }
            }
        }
        return followableModules;
    }

    public static boolean canUserWriteMoment(Module module) {
        // Posting is off unless the module's preferences allow it.
        return module != null && module.getPreferences() != null && module.getPreferences().canUserPost;
    }

    /**
     * Whether the module is one of the items of the customized menu (bottom bar, personal or other
     * items).
     */
    public static boolean isInMenu(String moduleId) {
        CustomizationsMenu menu = DataController.getInstance().customizationsMenu;
        if (moduleId == null || menu == null) {
            return false;
        }
        return isInMenuItems(menu.bottom, moduleId) || isInMenuItems(menu.personal, moduleId) || isInMenuItems(menu.others, moduleId);
    }

    private static boolean isInMenuItems(CustomizationsMenuItem[] items, String moduleId) {
        if (items != null) {
            for (CustomizationsMenuItem item : items) {
                // Only MODULE items count. Ids are compared ignoring case, and null items are
                // skipped.
                if (item != null && item.type == CustomizationsMenuItemType.MODULE && moduleId.equalsIgnoreCase(item.module_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A module can be opened from elsewhere in the app when it is enabled and reachable from the
     * menu.
     */
    public static boolean canOpenModule(String moduleId) {
        Module module = DataController.getInstance().getModule(moduleId);
        // A disabled module, or one missing from the menu, cannot be opened even when it is
        // loaded.
        return module != null && module.isEnabled() && isInMenu(moduleId);
    }

    /**
     * A group's own module as a Module, so views written for community modules can show it.
     */
    public static Module getModule(GroupModuleResponse groupModule) {
        // groupModule must not be null. The result is a new object on each call and is always
        // enabled.
        Module module = new Module();
        module.set_id(groupModule._id);
        module.setName(groupModule.name);
        module.setType(groupModule.type != null ? groupModule.type.name() : null);
        module.setPreferences(groupModule.preferences);
        module.setEnabled(true);
        return module;
    }
}
