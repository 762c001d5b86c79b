/*
 * Holds one shared Factories instance, a DefaultFactories created when Holder first loads.
 */
package app.filter;

import app.filter.impl.DefaultFactories;

public abstract class Factories {
    public static class Holder {
        public static final Factories instance;
        static {
            instance = new DefaultFactories();
        }
    }
}
