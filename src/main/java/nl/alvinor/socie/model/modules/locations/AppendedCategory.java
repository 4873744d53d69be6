/*
 * Serializable category data attached to a location: an identifier, a name, an icon name and a
 * colour, all held as strings.
 */
package nl.alvinor.socie.model.modules.locations;

import java.io.Serializable;

public class AppendedCategory implements Serializable {
    public String _id;
    public String name;
    public String iconFa;
    public String color;
}
