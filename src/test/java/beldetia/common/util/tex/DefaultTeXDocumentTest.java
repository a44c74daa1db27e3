/*
 * Builds documents from TeX sources and checks their styled runs, their plain text and the source
 * written back after edits, along with equality, the size bound of the shared cache and switching
 * auto formatting. The runs helper turns the styles into a short string, so each case is a single
 * comparison.
 */
package beldetia.common.util.tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

public class DefaultTeXDocumentTest {

    /**
     * Writes the document's text in runs of equal style, as "[style:text]" with the letters b, i,
     * u, s and S for bold, italic, underline, subscript and superscript.
     */
    private static String runs(AbstractTeXDocument document) throws BadLocationException {
        StringBuilder sb = new StringBuilder();
        String previous = null;
        for (int i = 0; i < document.getLength(); i++) {
            AttributeSet attr = document.getCharacterElement(i).getAttributes();
            String style = (StyleConstants.isBold(attr) ? "b" : "") + (StyleConstants.isItalic(attr) ? "i" : "")
                    + (StyleConstants.isUnderline(attr) ? "u" : "") + (StyleConstants.isSubscript(attr) ? "s" : "")
                    + (StyleConstants.isSuperscript(attr) ? "S" : "");
            // A new bracket opens only when the style changes, so "H2O" reads as [:H][s:2][:O].
            if (!style.equals(previous)) {
                sb.append(previous == null ? "[" : "][").append(style).append(':');
                previous = style;
            }
            sb.append(document.getText(i, 1));
        }
        return sb.append(']').toString();
    }

    @Test
    public void formatsPlainTextAndWritesEditsBackToTheSource() throws BadLocationException {
        DefaultTeXDocument document = new DefaultTeXDocument("H2O");
        assertEquals("[:H][s:2][:O]", runs(document));
        assertEquals("H2O", document.getDeFormattedContent());
        assertFalse(document.isFormatted());
        assertTrue(document.isDefaultEscaped());
        assertEquals("[:H][s:2][:O]", runs(new DefaultTeXDocument("H2O")));

        // Inserting text writes the auto formatting into the source as explicit commands,
        // H\s{2}\nO!, where \n ends the subscript.
        document.insertString(document.getLength(), "!", null);
        assertEquals("H\\s{2}\\nO!", document.toString());
        assertEquals("[:H][s:2][:O!]", runs(new DefaultTeXDocument(document.toString())));
    }

    @Test
    public void stylesTheBlockAfterItsCommands() throws BadLocationException {
        // The \b stays pending until the block opens and then styles only Bold, so the text after
        // the closing brace is plain.
        DefaultTeXDocument document = new DefaultTeXDocument("\\b{Bold}\\ntext");
        assertEquals("[b:Bold][:text]", runs(document));
        assertEquals("Boldtext", document.getDeFormattedContent());
        assertTrue(document.isFormatted());
        assertFalse(document.isDefaultEscaped());
        // Commands add up, so x is bold and italic, but applying them to a block clears them, so y
        // takes only underline.
        assertEquals("[bi:x][u:y][S:+]", runs(new DefaultTeXDocument("\\b\\i{x}\\u{y}\\S{+}")));
    }

    @Test
    public void leavesEscapedTextAndNumbersPlain() throws BadLocationException {
        // \2 lexes as an escaped piece, which is added without formatting, so the digit stays
        // plain.
        DefaultTeXDocument document = new DefaultTeXDocument("H\\2O");
        assertEquals("[:H2O]", runs(document));
        assertTrue(document.isFormatted());
        assertTrue(document.isDefaultEscaped());
        assertEquals("[:Fe][S:3+]", runs(new DefaultTeXDocument("Fe3+")));
        assertEquals("[:3.5]", runs(new DefaultTeXDocument("3.5")));
        assertEquals("[:R12]", runs(new DefaultTeXDocument("R12")));
        assertEquals("[:2+]", runs(new DefaultTeXDocument("2+")));
        // A digit run is escaped as one piece and a sign on its own, which is how the lexer reads
        // them back.
        assertEquals("C\\12\\+", AbstractTeXDocument.escape("C12+"));
    }

    @Test
    public void writesChangedAttributesToTheSource() {
        DefaultTeXDocument document = new DefaultTeXDocument("ab");
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        // Making the first character bold writes it as its own block, with \n before the plain b.
        document.setCharacterAttributes(0, 1, bold, false);
        assertEquals("\\b{a}\\nb", document.toString());
    }

    @Test
    public void equalDocumentsHaveTheSameTextStylesAndHash() {
        assertNotEquals(new DefaultTeXDocument("abc"), new DefaultTeXDocument("xyz"));
        DefaultTeXDocument formatted = new DefaultTeXDocument("H2O");
        // Documents are equal when their text and styles match, even when their sources are
        // written differently.
        DefaultTeXDocument written = new DefaultTeXDocument("H\\s{2}\\nO");
        assertEquals(formatted, written);
        assertEquals(formatted.hashCode(), written.hashCode());
    }

    @Test
    public void cacheHoldsAtMostItsMaximumSize() throws ReflectiveOperationException {
        // This makes 101 documents, one more than the cache is expected to hold, and reflection
        // then reads the private map inside the cache.
        for (int i = 0; i <= 100; i++) {
            new DefaultTeXDocument("cached " + i);
        }
        Field cacheField = AbstractTeXDocument.class.getDeclaredField("CACHE");
        cacheField.setAccessible(true);
        Object cache = cacheField.get(null);
        Field entries = cache.getClass().getDeclaredField("cache");
        entries.setAccessible(true);
        assertEquals(100, ((Map<?, ?>) entries.get(cache)).size());
    }

    @Test
    public void switchesAutoFormattingOffAndOn() throws BadLocationException {
        DefaultTeXDocument document = new DefaultTeXDocument("SO4");
        // With auto formatting off, plain text goes in as it stands and the source escapes the
        // digit; turning it back on subscripts the 4.
        document.disableAutoFormatting();
        assertEquals("[:SO4]", runs(document));
        assertEquals("SO\\4", document.toString());
        document.enableAutoFormatting();
        assertEquals("[:SO][s:4]", runs(document));
        assertEquals("SO\\s{4}", document.toString());
    }
}
