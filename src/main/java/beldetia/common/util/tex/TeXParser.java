package beldetia.common.util.tex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import beldetia.common.util.text.SimpleTeX;

/**
 * Reads a TeX source block by block, each block a piece of text with the Swing attributes it is
 * shown with. Style commands add up and apply to the token right after them; \n drops those not
 * yet applied. Plain text outside blocks is formatted by SimpleTeX's rules for the one-line format
 * while auto formatting is on.
 */
public class TeXParser {
    /**
     * "\n" has no entry, so it reaches the branch that drops pending styles.
     */
    private static final Map<String, Object> STYLES = new HashMap<>();

    static {
        STYLES.put("\\b", StyleConstants.Bold);
        STYLES.put("\\i", StyleConstants.Italic);
        STYLES.put("\\u", StyleConstants.Underline);
        STYLES.put("\\s", StyleConstants.Subscript);
        STYLES.put("\\S", StyleConstants.Superscript);
    }

    private final TeXLexer lexer;
    private final boolean autoFormatting;

    // Blocks read from the source but not handed out yet, with their attributes at the same index.
    private final LinkedList<String> blocks = new LinkedList<>();
    private final LinkedList<AttributeSet> attributes = new LinkedList<>();

    // Attributes of the block the current token stands in, and of the blocks around it; pending
    // holds the styles of commands not yet applied.
    private final Deque<AttributeSet> enclosing = new ArrayDeque<>();
    /**
     * Text outside every block starts from no attributes, so only pending styles apply to it.
     */
    private AttributeSet base = SimpleAttributeSet.EMPTY;
    private SimpleAttributeSet pending = new SimpleAttributeSet();

    private String currentBlock;
    private AttributeSet currentAttributes;

    public TeXParser(String source, boolean autoFormatting) {
        this.lexer = new TeXLexer(source);
        this.autoFormatting = autoFormatting;
    }

    /**
     * Moves to the next block; the current block is null once the source is read.
     */
    public void readBlock() {
        // Commands and braces queue nothing, and one text token may queue several blocks, so
        // reading stops once anything is queued. The poll gives null when the queue is empty.
        while (blocks.isEmpty() && lexer.hasNext()) {
            read(lexer.nextToken());
        }
        currentBlock = blocks.poll();
        currentAttributes = attributes.poll();
    }

    public String getCurrentBlock() {
        return currentBlock;
    }

    public AttributeSet getCurrentAttributes() {
        return currentAttributes;
    }

    private void read(StringToken token) {
        switch (token.getType()) {
        case COMMAND:
            if (STYLES.containsKey(token.getText())) {
                // Styles add up, so "\b\i{x}" is both bold and italic.
                pending.addAttribute(STYLES.get(token.getText()), Boolean.TRUE);
            } else {
                // This drops only styles not yet applied. The enclosing block's attributes stay.
                pending = new SimpleAttributeSet();
            }
            return;
        case BLOCK_OPEN:
            // The outer attributes are saved before the pending styles are taken, so the closing
            // brace restores them unchanged.
            enclosing.push(base);
            base = applyPending();
            return;
        case BLOCK_CLOSE:
            // A closing brace with no opening brace is ignored, so the stack never underflows.
            if (!enclosing.isEmpty()) {
                base = enclosing.pop();
            }
            return;
        case TEXT:
            // Only text outside every block is auto formatted. Text inside braces is shown as
            // written.
            if (autoFormatting && enclosing.isEmpty()) {
                format(token.getText(), applyPending());
                return;
            }
            // Otherwise plain text is added as it stands, like an escaped piece.
        default:
            add(token.getText(), applyPending());
        }
    }

    /**
     * Returns the attributes of the enclosing block with the pending styles added, and clears
     * them.
     */
    private AttributeSet applyPending() {
        // Each call builds a fresh set, since add keeps the returned set and later changes to
        // pending or base must not reach it.
        SimpleAttributeSet attr = new SimpleAttributeSet(base);
        attr.addAttributes(pending);
        pending = new SimpleAttributeSet();
        return attr;
    }

    private void format(String text, AttributeSet style) {
        // The text goes through the one-line format, so "Fe3+" becomes "Fe^{3+}" and then the runs
        // "Fe" and a superscript "3+".
        SimpleTeX tex = new SimpleTeX(SimpleTeX.convertShort2TeX(text, 0));
        for (int i = 0; i < tex.getStringCount(); i++) {
            int flags = tex.getAttributes(i);
            SimpleAttributeSet attr = new SimpleAttributeSet(style);
            if ((flags & SimpleTeX.SUBSCRIPT) != 0) {
                StyleConstants.setSubscript(attr, true);
            }
            if ((flags & SimpleTeX.SUPERSCRIPT) != 0) {
                StyleConstants.setSuperscript(attr, true);
            }
            // NL2 is checked first, so it wins when both flags are set. A newline run has empty
            // text, so it adds only the line breaks.
            String newlines = (flags & SimpleTeX.NL2) != 0 ? "\n\n" : (flags & SimpleTeX.NL) != 0 ? "\n" : "";
            add(tex.getString(i) + newlines, attr);
        }
    }

    private void add(String block, AttributeSet attr) {
        // Blocks and attributes are only added together here and polled together, so equal
        // positions belong together.
        blocks.add(block);
        attributes.add(attr);
    }
}
