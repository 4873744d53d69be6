/*
 * Overview widget carrying a text message with a title, icon name and color.
 */
package nl.alvinor.socie.model.modules.overview;

public class MessageWidgetResponse extends OverviewWidgetResponse {

    public String body;
    public String iconFa;
    public String title;
    public String color;
}
