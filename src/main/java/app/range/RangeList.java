/*
 * Holds a list of RangePairs with an index and an enabled flag. The constructor copies the list,
 * so later changes to the caller's list do not reach it. equals and hashCode compare items and
 * enabled only, so two lists that differ only in index are equal.
 */
package app.range;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class RangeList {
    public final List<RangePair> items;
    public final int index;
    public final boolean enabled;

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RangeList)) return false;
        RangeList that = (RangeList) object;
        return this.items.equals(that.items) && this.enabled == that.enabled;
    }

    public RangeList(@NonNull List<RangePair> items, int index, boolean enabled) {
        this.items = new ArrayList<>(items);
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps equal objects' hashes equal.
        return this.items.hashCode() ^ Boolean.valueOf(this.enabled).hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "{ " + items + " }";
    }
}
