/*
 * Pins down the value rules of RangePair and RangeList: which constructor arguments take part in
 * equals and hashCode, how a pair prints, and that a list keeps its own copy of the items.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import bounds.Bound;
import bounds.Endpoint;

public class RangeListTest {

  private final Endpoint a = new Endpoint();
  private final Endpoint b = new Endpoint();
  private final Bound bound = new Bound(3);

  @Test
  public void pairsCompareByAllThreeParts() {
    RangePair pair = new RangePair(a, b, bound, false);
    // The fourth argument takes no part in equality or the hash code.
    assertEquals(pair, new RangePair(a, b, bound, true));
    assertEquals(pair.hashCode(), new RangePair(a, b, bound, true).hashCode());
    assertNotEquals(pair, new RangePair(a, b, null, false));
    assertNotEquals(pair, new RangePair(b, a, bound, false));
    // Swapping the endpoints breaks equality but leaves the hash code the same.
    assertEquals(pair.hashCode(), new RangePair(b, a, bound, false).hashCode());
    assertEquals("[ " + a + " , " + b + " : 3 ]", pair.toString());
    assertEquals("[ " + a + " , " + b + " : null ]", new RangePair(a, b, null, false).toString());
  }

  @Test
  public void listsCopyItemsAndIgnoreIndex() {
    List<RangePair> items = new ArrayList<>(Arrays.asList(new RangePair(a, b, bound, false)));
    RangeList list = new RangeList(items, 0, true);
    // Clearing the source list must leave the RangeList's items intact.
    items.clear();
    assertEquals(1, list.items.size());
    // The second constructor argument is ignored by equals and hashCode, while the third is not.
    assertEquals(list, new RangeList(list.items, 5, true));
    assertEquals(list.hashCode(), new RangeList(list.items, 5, true).hashCode());
    assertNotEquals(list, new RangeList(list.items, 0, false));
  }
}
