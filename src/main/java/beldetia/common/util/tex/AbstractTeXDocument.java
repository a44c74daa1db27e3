/*
 * Holds TeX source as a Swing styled document: the constructor fills it with text blocks and
 * attributes from a subclass-supplied parser, or replays them from a static cache keyed by source
 * text. The cache keeps at most 100 parses, moves a key to the back whenever it is read and evicts
 * from the front. The document listens to its own edits and, after every insert, remove or
 * attribute change, rebuilds source from its styled content runs through the token exchanger.
 * Switching auto-formatting on or off resets source to the original, drops that cache entry and
 * parses again.
 */
package beldetia.common.util.tex;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;

public abstract class AbstractTeXDocument extends DefaultStyledDocument implements TeXDocument, DocumentListener {
    /**
     * Shared by every instance; callers also synchronize on it so that a contains check and the
     * get or put that follows run as one step.
     */
    private static final ParsedCache CACHE = new ParsedCache();

    private static final long serialVersionUID = -6888164536222541597L;

    /**
     * Supplies the style and block tokens that updateSource writes; replace it before edits if
     * other tokens are wanted.
     */
    protected TokenExchanger tokenExchanger = new EmptyTokenExchanger();

    /**
     * Kept unchanged; updateSource falls back to it on a read error, and both formatting switches
     * restore it.
     */
    protected final String originalSource;
    protected String source;

    protected final TeXParser parser;

    protected boolean autoFormatting = true;

    /**
     * Anchored with ^ and $ and no multiline flag, so these patterns act only when the whole
     * string is one number, charge or R group.
     */
    private static final Pattern dotSeperatedNumberPattern = Pattern.compile("(^[0-9]+(\\.|,)?[0-9]*$)");

    private static final Pattern chargePattern = Pattern.compile("(^[0-9]+(\\+|-)$)");

    private static final Pattern rGroupPattern = Pattern.compile("^(R)([0-9]+$)");

    protected AbstractTeXDocument(String source) {
        originalSource = source;
        this.source = source;
        parser = getParser();
        // Whether to load or parse is decided under the lock, so the entry cannot be evicted
        // between contains and get.
        synchronized (CACHE) {
            if (CACHE.contains(this.source)) {
                load();
            } else {
                parse(parser);
            }
        }
        // Registered only after the first fill, so the construction inserts do not run
        // updateSource and source stays exactly the given string.
        addDocumentListener(this);
    }

    protected abstract TeXParser getParser();

    /**
     * Wraps a whole-string match in an escaped group, for example "3.5" becomes "\{3.5}", "2+"
     * becomes "\{2+}" and "R12" becomes "R\{12}"; thin spaces (U+2009) are then removed.
     */
    protected static String preProcess(String s) {
        String processed = s;
        processed = dotSeperatedNumberPattern.matcher(processed).replaceAll("\\\\{$1}");
        processed = chargePattern.matcher(processed).replaceAll("\\\\{$1}");
        processed = rGroupPattern.matcher(processed).replaceAll("$1\\\\{$2}");
        processed = processed.replace("\u2009", "");
        return processed;
    }

    private void parse(TeXParser parser) {
        synchronized (CACHE) {
            try {
                // Clears all current content first, so a parse replaces the document rather than
                // appending to it.
                remove(0, getLength());
            } catch (BadLocationException e) {
            }
            ParsedCacheEntry cacheEntry = new ParsedCacheEntry();
            // Reads one block ahead; the loop stops when the parser reports a null current block.
            parser.readBlock();
            while (parser.getCurrentBlock() != null) {
                try {
                    cacheEntry.put(parser.getCurrentBlock(), parser.getCurrentAttributes());
                    insertString(getLength(), parser.getCurrentBlock(), parser.getCurrentAttributes());
                } catch (BadLocationException e) {
                }
                parser.readBlock();
            }
            // Stored under the current source, so a later document built from the same string
            // calls load instead of parsing.
            CACHE.put(source, cacheEntry);
        }
    }

    private void load() {
        synchronized (CACHE) {
            // Relies on contains having been true; get also marks the key as most recently used.
            ParsedCacheEntry cacheEntry = CACHE.get(source);
            for (int i = 0; i < cacheEntry.getChunks().size(); ++i) {
                try {
                    // Chunks and attributes are parallel lists, so index i pairs each chunk with
                    // the attributes it was parsed with.
                    insertString(getLength(), cacheEntry.getChunks().get(i), cacheEntry.getAttributes().get(i));
                } catch (BadLocationException e) {
                }
            }
        }
    }

    @Override
    public abstract String replaceTokens(TokenExchanger tokenExchanger);

    protected static String replaceTokens(TokenExchanger tokenExchanger, TeXLexer lexer) {
        StringBuilder sb = new StringBuilder();
        // Concatenates each token's exchanged form in lexer order; an empty lexer yields "".
        while (lexer.hasNext()) {
            StringToken token = lexer.nextToken();
            sb.append(tokenExchanger.exchangeToken(token));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return source;
    }

    @Override
    public boolean isFormatted() {
        String withoutFormation = getDeFormattedContent();
        // True when stripping formatting through the empty exchanger changes the text.
        return !withoutFormation.equals(source);
    }

    @Override
    public boolean isDefaultEscaped() {
        String withoutFormation = getDeFormattedContent();
        // True when the unformatted text equals source with every backslash removed.
        return withoutFormation.equals(source.replace("\\", ""));
    }

    @Override
    public String getDeFormattedContent() {
        return replaceTokens(new EmptyTokenExchanger());
    }
    

    @Override
    public boolean equals(Object other) {
        if (other instanceof AbstractTeXDocument) {
            AbstractTeXDocument otherDoc = (AbstractTeXDocument) other;
            // Equality compares the text and per-character attributes, and hashCode the text.
            if (!getDocumentText().equals(otherDoc.getDocumentText())) {
                return false;
            }
            // Text equality has already fixed both lengths as equal, so index i is valid in both
            // documents.
            for (int i = 0; i < getLength(); ++i) {
                Element characterElement = getCharacterElement(i);
                AttributeSet attributes = characterElement.getAttributes();

                Element othercharacterElement = otherDoc.getCharacterElement(i);
                AttributeSet othercharacterElementAttributes = othercharacterElement.getAttributes();

                if (!attributes.isEqual(othercharacterElementAttributes)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getDocumentText().hashCode();
    }

    private String getDocumentText() {
        try {
            return getText(0, getLength());
        } catch (BadLocationException e) {
            // Cannot normally happen, since the range is exactly the whole document.
            return "";
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        updateSource();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateSource();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateSource();
    }

    /**
     * Walks the leaf "content" elements in document order and skips runs that are only whitespace.
     * A styled run gets one token per style, then its trimmed text between block open and close
     * tokens, and a plain run following a styled one is preceded by the normal-text token.
     */
    private void updateSource() {
        StringBuilder sb = new StringBuilder();

        ElementIterator documentIterator = new ElementIterator(this);

        Element element = documentIterator.first();
        // Carries the style state of the last non-blank run, so whitespace runs between two runs
        // do not count as a style change.
        boolean isStyled = false;
        while (element != null) {
            if (element.getName().equals("content")) {
                String elementText;
                try {
                    elementText = getText(element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
                } catch (BadLocationException e1) {
                    e1.printStackTrace();
                    // Any read failure abandons the rebuild and restores the original source.
                    source = originalSource;
                    return;
                }
                if (elementText.trim().isEmpty()) {
                    element = documentIterator.next();
                    continue;
                }
                boolean isPrevStyled = isStyled;
                isStyled = false;

                AttributeSet attr = element.getAttributes();

                if (StyleConstants.isBold(attr)) {
                    sb.append(tokenExchanger.getBoldTextToken());
                    isStyled = true;
                }

                if (StyleConstants.isItalic(attr)) {
                    sb.append(tokenExchanger.getItalicTextToken());
                    isStyled = true;
                }

                if (StyleConstants.isUnderline(attr)) {
                    sb.append(tokenExchanger.getUnderlineTextToken());
                    isStyled = true;
                }

                if (StyleConstants.isSubscript(attr)) {
                    sb.append(tokenExchanger.getSubTextToken());
                    isStyled = true;
                }

                if (StyleConstants.isSuperscript(attr)) {
                    sb.append(tokenExchanger.getSuperTextToken());
                    isStyled = true;
                }

                if (!isStyled && isPrevStyled) {
                    sb.append(tokenExchanger.getNormalTextToken());
                }

                if (!isStyled || !autoFormatting) {
                    // Escapes every digit, plus and minus sign, for example a plain run "H2O+"
                    // becomes "H\2O\+"; with auto-formatting off, styled runs are escaped as well.
                    elementText = elementText.replaceAll("([0-9]|\\+|-)", "\\\\$1");
                }

                if (isStyled) {
                    sb.append(tokenExchanger.getBlockOpenToken());
                }

                // Trimming each run drops spaces at run edges, so runs "a " and "b" join as "ab".
                sb.append(elementText.trim());

                if (isStyled) {
                    sb.append(tokenExchanger.getBlockCloseToken());
                }
            }
            element = documentIterator.next();
        }
        source = sb.toString().trim();
    }

    /**
     * Key list runs from oldest to newest use; put appends, get moves a key to the end, and a full
     * cache evicts the head.
     */
    private static class ParsedCache {
        private static final int MAX_SIZE = 100;

        private LinkedList<String> keys = new LinkedList<String>();

        private Map<String, ParsedCacheEntry> cache = new HashMap<>();

        public synchronized void put(String key, ParsedCacheEntry value) {
            // Evicts the oldest key once MAX_SIZE entries exist, so the cache holds at most
            // MAX_SIZE entries.
            if (cache.size() >= MAX_SIZE) {
                // The head of the key list is the least recently put or read key.
                cache.remove(keys.peek());
                keys.removeFirst();
            }
            keys.add(key);
            cache.put(key, value);
        }

        public synchronized void remove(String key) {
            keys.remove(key);
            cache.remove(key);
        }

        public synchronized ParsedCacheEntry get(String key) {
            keys.remove(key);
            keys.add(key);
            return cache.get(key);
        }

        public synchronized boolean contains(String key) {
            // Requires the key in both structures, so a key present in only one of them counts as
            // missing.
            return cache.containsKey(key) && keys.contains(key);
        }
    }

    /**
     * Two parallel lists filled together by put, keeping chunk i matched to attributes i.
     */
    private static class ParsedCacheEntry {
        private List<String> chunks = new LinkedList<String>();
        private List<AttributeSet> attributes = new LinkedList<>();

        public void put(String chunk, AttributeSet attr) {
            chunks.add(chunk);
            attributes.add(attr);
        }

        public List<String> getChunks() {
            return chunks;
        }

        public List<AttributeSet> getAttributes() {
            return attributes;
        }
    }

    @Override
    public void disableAutoFormatting() {
        autoFormatting = false;
        // Source must be reset before parse, because parse stores its result under the current
        // source.
        source = originalSource;
        CACHE.remove(originalSource);
        parse(getParser());
    }

    @Override
    public void enableAutoFormatting() {
        autoFormatting = true;
        source = originalSource;
        CACHE.remove(originalSource);
        parse(getParser());
    }

    /**
     * Static method to escape integers and plus/minus signs in the TeX document.
     * 
     * @param s
     *            TeX document
     * @return TeX document string with protected integers
     */
    public static String escape(String s) {
        // Puts a backslash before each run of digits and each sign, for example "C12H22+" becomes
        // "C\12H\22\+".
        return s.replaceAll("([0-9]+|\\-|\\+)", "\\\\$1");
    }
}
