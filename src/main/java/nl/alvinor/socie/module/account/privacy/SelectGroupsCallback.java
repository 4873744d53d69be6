/*
 * Receives the chosen groups when a group selection sheet is confirmed.
 */
package nl.alvinor.socie.module.account.privacy;

import java.util.List;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public interface SelectGroupsCallback {

    void didSelectGroups(List<AppendedGroup> groups);
}
