/*
 * Checks counting, missing keys and the descending sort of IntMap.
 */
package beldetia.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntMapTest {

    @Test
    public void countsKeysAndSortsByCountThenKey() {
        IntMap<String> map = new IntMap<>();
        map.inc("b");
        map.inc("a");
        map.add("c", 3);
        map.inc("b");
        // Adding -3 brings c back to 0, but c stays listed as an entry.
        map.add("c", -3);
        assertEquals(2, map.getCount("b"));
        assertEquals(0, map.getCount("missing"));
        assertEquals("[b=2, a=1, c=0]", map.getSortedEntriesDescending().toString());
    }

    @Test
    public void sortsCountsFarApartWithoutOverflow() {
        IntMap<String> map = new IntMap<>();
        map.add("one", 1);
        map.add("neg", -2);
        // Subtracting MAX_VALUE from -2 overflows int, so this checks that the order does not rest
        // on such a difference.
        map.add("big", Integer.MAX_VALUE);
        assertEquals("[big=2147483647, one=1, neg=-2]", map.getSortedEntriesDescending().toString());
    }
}
