/*
 * Points to content by module, page and event id strings in a Serializable holder.
 */
package nl.alvinor.socie.model.notifications;

import java.io.Serializable;

public class ContentReference implements Serializable {
    public String module_id;
    public String page_id;
    public String event_id;
}
