/*
 * Holds host strings, starting with the one host given to the constructor.
 */
package app.theme;

import java.util.HashSet;

public class AllowedHostSet extends HashSet<String> {
    public AllowedHostSet(FilterEngine engine, String host) {
        add(host);
    }
}
