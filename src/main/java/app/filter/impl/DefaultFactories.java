package app.filter.impl;

import app.filter.Factories;

/**
 * The Factories that Factories.Holder.instance hands out.
 */
public final class DefaultFactories extends Factories {
}
