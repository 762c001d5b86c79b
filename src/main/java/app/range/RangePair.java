/*
 * Value pair of a start and end Endpoint with an optional Bound; equality and hashing go field by
 * field and allow a null in any field. hashCode XORs the three field hashes, so swapping start and
 * end keeps the hash while equals then returns false. toString prints the bound's value, or "null"
 * when there is no bound.
 */
package app.range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bounds.Bound;
import bounds.Endpoint;

public final class RangePair {
    @NonNull
    public final Endpoint start;
    @NonNull
    public final Endpoint end;
    @Nullable
    public final Bound bound;

    @NonNull
    @Override
    public String toString() {
        return "[ " + start + " , " + end + " : " + (bound == null ? "null" : bound.value) + " ]";
    }

    public RangePair(@NonNull Endpoint start, @NonNull Endpoint end, @Nullable Bound bound, boolean shouldFlip) {
        this.start = start;
        this.end = end;
        this.bound = bound;
    }

    public static boolean equalsNullSafe(@Nullable Object object1, @Nullable Object object2) {
        // True when both are null; otherwise defers to object1.equals, so the order of the
        // arguments matters only for the non-null case.
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    public static int hashOrZero(@Nullable Object object) {
        // Null hashes as 0, which matches equalsNullSafe treating two nulls as equal.
        return object == null ? 0 : object.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof RangePair)) return false;
        RangePair that = (RangePair) obj;
        return equalsNullSafe(this.start, that.start) &&
               equalsNullSafe(this.end, that.end) &&
               equalsNullSafe(this.bound, that.bound);
    }

    @Override
    public int hashCode() {
        return hashOrZero(this.start) ^ hashOrZero(this.end) ^ hashOrZero(this.bound);
    }
}
