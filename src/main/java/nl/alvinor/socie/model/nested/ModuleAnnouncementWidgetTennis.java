package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * Announcement settings of a tennis module.
 */
public class ModuleAnnouncementWidgetTennis implements Serializable {
}
