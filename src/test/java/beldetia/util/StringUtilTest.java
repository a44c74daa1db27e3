/*
 * Checks the string helpers on one sample input each, and how skipDelimiters counts blocks of
 * delimiters.
 */
package beldetia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void helpersGiveTheirResults() {
        // Pieces are trimmed, but a space inside a piece is kept.
        assertArrayEquals(new String[] {"a", "b c"}, StringUtil.split(" a ; b c ", ";"));
        assertArrayEquals(new int[] {1, 10, 3}, StringUtil.parseInts("v1.10-3"));
        assertTrue(StringUtil.compareVersions("1.10", "1.9") > 0);
        // The extra zero part of 2.0 does not make it differ from 2.
        assertEquals(0, StringUtil.compareVersions("2.0", "2"));
        assertEquals("a\nb", StringUtil.convertToUNIXStyle("a\r\nb"));
        assertEquals("H3C", StringUtil.reverseSubscript("CH3"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.getMD5String("abc"));
        // Lines wrap at width 8 after a delimiter: "aaa bbb " fills the 8, so ccc starts a new
        // line.
        assertEquals("aaa bbb \nccc", StringUtil.convertToMultiLine("aaa bbb ccc", " ", 8));
        assertEquals("TITLE", StringUtil.toUpperCase("title"));
    }

    @Test
    public void skipsDelimiterBlocks() {
        // In "a  b c" the blocks sit at 1-2 and at 4, so the result is the index after the n-th
        // block, 3 and then 5, and -1 when there is no third block.
        assertEquals(3, StringUtil.skipDelimiters("a  b c", " ", 0, 1));
        assertEquals(5, StringUtil.skipDelimiters("a  b c", " ", 0, 2));
        assertEquals(-1, StringUtil.skipDelimiters("a  b c", " ", 0, 3));
        // Starting outside a delimiter block, though the string starts inside one.
        assertEquals(3, StringUtil.skipDelimiters(" a b", " ", 1, 1));
    }
}
