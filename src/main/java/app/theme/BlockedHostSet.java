/*
 * Holds host strings, starting with the one host given to the constructor.
 */
package app.theme;

import java.util.HashSet;

public class BlockedHostSet extends HashSet<String> {
    public BlockedHostSet(FilterEngine engine, String host) {
        add(host);
    }
}
