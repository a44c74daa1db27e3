/*
 * Checks CLQ lookups: how many values an option takes, the fallback to properties, leftover
 * arguments, repeated options and the messages of the errors it throws.
 */
package beldetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class CLQTest {

    @Test
    public void looksUpOptionsAndFallsBackToProperties() throws ArgumentException {
        Properties prop = new Properties();
        prop.setProperty("size", "7");
        CLQ clq = new CLQ(new String[] {"-n", "3", "-d", "-5", "0.5", "in.txt"}, prop);
        // Count 2 takes the option and one value, and the last true also stores the value in the
        // properties under count.
        assertEquals(3, clq.lookup("-n", "count", 2, true, true).getInt());
        assertEquals("3", prop.getProperty("count"));
        // Count 3 takes two values, and -5 is read as a value rather than as an option.
        CLQ.Parameter delta = clq.lookup("-d", "delta", 3, true, false);
        assertEquals(-5, delta.getInt(0));
        assertEquals(0.5, delta.getDouble(1), 0.0);
        // Neither -s nor -size is on the command line, so the value comes from the property size.
        assertEquals(7, clq.lookup("-s", "-size", "size", 2, true, false).getInt());
        assertEquals("in.txt", clq.notUsed());
        assertNull(clq.notUsed());
        // Each lookup of a repeated option takes its next occurrence.
        CLQ repeated = new CLQ(new String[] {"-o", "a", "-o", "b"}, prop);
        assertEquals("a", repeated.lookup("-o", "o", 2, true, false).getString());
        assertEquals("b", repeated.lookup("-o", "o", true, false).getString());
    }

    @Test
    public void reportsMissingAndUnreadableOptions() throws ArgumentException {
        CLQ clq = new CLQ(new String[] {"-n", "x"}, new Properties());
        assertError("Error reading -m.", () -> clq.lookup("-m", "m", 2, true, false));
        assertError("Parameter m missing.", () -> clq.lookup("-m", "m", "m", 2, true, false));
        CLQ.Parameter count = clq.lookup("-n", "n", 2, true, false);
        // A bad value fails only when it is read, and asking for a value past those taken fails
        // with the same message.
        assertError("Error parsing -n", () -> count.getInt());
        assertError("Error parsing -n", () -> count.getString(1));
    }

    @Test
    public void rejectsAStrayOptionAfterAFlag() {
        CLQ clq = new CLQ(new String[] {"-n", "-v"}, new Properties());
        // -v stands where the value of -n is expected and is reported as an unknown option.
        assertError("Unknown option: -v", () -> clq.lookup("-n", "n", 2, true, false));
    }

    private interface Lookup {
        Object run() throws ArgumentException;
    }

    private static void assertError(String message, Lookup lookup) {
        try {
            lookup.run();
            fail("expected " + message);
        } catch (ArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
