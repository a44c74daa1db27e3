/*
 * Checks how CxOptions parses name and value pairs, its getters and defaults, repeatable options
 * written back by toString, and the errors for unknown names, missing values and bad values.
 */
package beldetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class CxOptionsTest {

    @Test
    public void parsesNamedValues() {
        // Names match without regard to case, a value splits only at its first colon, and a double
        // space between pairs is accepted.
        CxOptions options = new CxOptions("A:1  b:x:y debug:Y");
        assertEquals(1, options.getIntValue("a", 0));
        assertEquals("x:y", options.getStringValue("B"));
        assertTrue(options.getBoolValue("debug", false));
        assertEquals("none", options.getStringValue("c", "none"));

        // The leading sep=; makes ';' split the rest, as the expected values show, and col and COL
        // add to the same repeatable list.
        CxOptions separated = new CxOptions(new String[] {"col", "mode"}, new String[] {"col"}, "sep=; col=a;COL=b;mode=Fast", " ", '=');
        assertEquals(Arrays.asList("a", "b"), separated.getValueList("col"));
        assertEquals("Fast", separated.getStringValue("mode"));
    }

    @Test
    public void writesRepeatedValuesThatParseBack() {
        String[] allowed = {"mode", "col"};
        String[] repeatable = {"col"};
        CxOptions options = new CxOptions(allowed, repeatable, "mode:Fast col:a col:b", " ", ':');
        // Parsing the output of toString gives both col values back in their order.
        CxOptions parsed = new CxOptions(allowed, repeatable, options.toString(), " ", ':');
        assertEquals(Arrays.asList("a", "b"), parsed.getValueList("col"));
        assertEquals("Fast", parsed.getStringValue("mode"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnOptionOutsideTheAllowedList() {
        new CxOptions(new String[] {"a"}, "a:1 b:2");
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnOptionWithoutValue() {
        new CxOptions("a:1 b");
    }

    @Test
    public void rejectsABadYesNoValue() {
        // The word yes is rejected, while Y in the first test reads as true.
        CxOptions options = new CxOptions("debug:yes");
        try {
            options.getBoolValue("debug", false);
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            assertEquals("Value 'yes' for option 'debug'", e.getMessage());
        }
    }

    @Test(expected = NumberFormatException.class)
    public void rejectsAValueThatIsNotANumber() {
        new CxOptions("n:x").getIntValue("n", 0);
    }
}
