/*
 * Checks how SimpleTeX splits TeX into styled runs and converts between TeX and the one-line
 * format, in both directions and with the F_MDL flag.
 */
package beldetia.common.util.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleTeXTest {

    @Test
    public void splitsIntoStyledRuns() {
        SimpleTeX tex = new SimpleTeX("H_{2}O^{2-}\nx");
        // The runs are H, 2, O, 2-, the empty newline run and x, so the subscript sits at index 1
        // and the superscript at 3.
        assertEquals(6, tex.getStringCount());
        assertEquals("2", tex.getString(1));
        assertEquals(SimpleTeX.SUBSCRIPT, tex.getAttributes(1));
        assertEquals("2-", tex.getString(3));
        assertEquals(SimpleTeX.SUPERSCRIPT, tex.getAttributes(3));
        // The newline is kept as an empty run flagged NL.
        assertEquals("", tex.getString(4));
        assertEquals(SimpleTeX.NL, tex.getAttributes(4));
        assertEquals("x", tex.getString(5));
    }

    @Test
    public void convertsBetweenTeXAndOneLineFormat() {
        assertEquals("H_{2}O", SimpleTeX.convertShort2TeX("H2O", 0));
        assertEquals("H2O", SimpleTeX.convertTeX2Short("H_{2}O", 0));
        // A digit that is not subscripted gets \n in the one-line format, because a bare digit
        // after a letter reads back as a subscript, as H2O shows.
        assertEquals("A\\n2", SimpleTeX.convertTeX2Short("A2", 0));
        assertEquals("a\\_b", SimpleTeX.convertShort2TeX("a\\_b", 0));
    }

    @Test
    public void convertsEmptyRunsBeforeANewline() {
        // A newline between runs does not come through into the one-line result.
        assertEquals("H2O", SimpleTeX.convertTeX2Short("H_{2}\nO", 0));
        assertEquals("ab", SimpleTeX.convertTeX2Short("\nab", 0));
        assertEquals("Fe3+x", SimpleTeX.convertTeX2Short("Fe^{3+}\nx", 0));
    }

    @Test
    public void superscriptsChargesOnlyOutsideMdlMode() {
        assertEquals("Fe^{3+}", SimpleTeX.convertShort2TeX("Fe3+", 0));
        // F_MDL keeps the charge out of superscript: the 3 is subscripted and the sign stays
        // plain.
        assertEquals("Fe_{3}+", SimpleTeX.convertShort2TeX("Fe3+", SimpleTeX.F_MDL));
        assertEquals("SO_{4}^{--}", SimpleTeX.convertShort2TeX("SO4--", 0));
        assertEquals("Fe3+", SimpleTeX.convertTeX2Short("Fe^{3+}", 0));
        assertEquals("Fe\\S3+", SimpleTeX.convertTeX2Short("Fe^{3+}", SimpleTeX.F_MDL));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsClosingBraceWithoutOpening() {
        new SimpleTeX("a}b");
    }
}
