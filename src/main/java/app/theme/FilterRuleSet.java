/*
 * Holds rule strings, starting with the one rule given to the constructor.
 */
package app.theme;

import java.util.HashSet;

public class FilterRuleSet extends HashSet<String> {

    public FilterRuleSet(FilterEngine engine, String rule) {
        add(rule);
    }
}
