package beldetia.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map that counts how often certain keys appear. The {@code add} and {@code inc} methods add to the
 * existing value of a key instead of overwriting it; missing keys count as 0.
 * 
 * Not thread safe.
 */
public class IntMap<K> extends HashMap<K, Integer> {
    private static final long serialVersionUID = 4318465509620546463L;
    
    /**
     * Returns 0 for keys that are absent or mapped to null, so callers never see null.
     */
    public int getCount(K key) {
        Integer res = get(key);
        if (res == null) {
            return 0;
        } else {
            return res;
        }
    }

    /**
     * Negative increments decrease the count; the key is kept even when the result is 0.
     */
    public int add(K key, int increment) {
        int value = getCount(key);
        value += increment;
        put(key, value);
        return value;
    }
    
    public int inc(K key) {
        return add(key, 1);
    }

    public List<Entry<K, Integer>> getSortedEntriesDescending() {
        Set<Entry<K, Integer>> elements = entrySet();
        ArrayList<Entry<K, Integer>> res = new ArrayList<>(elements);
        Collections.sort(res, new Comparator<Entry<K, Integer>>() {
            @Override
            public int compare(Entry<K, Integer> entry0, Entry<K, Integer> entry1) {
                // Higher counts sort first.
                int res = Integer.compare(entry1.getValue(), entry0.getValue());
                if (res != 0) {
                    return res;
                }
                K key0 = entry0.getKey();
                K key1 = entry1.getKey();
                // Null keys sort after all non-null keys when counts tie.
                if (key0 == null) {
                    return 1;
                }
                if (key1 == null) {
                    return -1;
                }
                // Ties between non-comparable keys keep an arbitrary order; the sort is stable, so
                // they stay in entry set order.
                if (key0 instanceof Comparable) {
                    return ((Comparable<K>) key0).compareTo(key1);
                }
                return 0;
            }
        });
        return res;
    }
}
