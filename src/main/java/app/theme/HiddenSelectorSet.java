/*
 * Holds selector strings, starting with the one selector given to the constructor.
 */
package app.theme;

import java.util.HashSet;

public class HiddenSelectorSet extends HashSet<String> {
    public HiddenSelectorSet(FilterEngine engine, String selector) {
        add(selector);
    }
}
