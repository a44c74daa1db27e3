package beldetia.common.util.tex;

/**
 * Splits a TeX source into tokens: a backslash command of one of the letters b, i, u, s, S and n,
 * the braces of a block, escaped pieces and runs of plain text.
 */
public class TeXLexer {
    /**
     * Only these letters make a backslash a command. Any other escaped character becomes an
     * escaped piece.
     */
    private static final String COMMANDS = "biusSn";

    private final String source;
    private int pos = 0;

    public TeXLexer(String source) {
        this.source = source;
    }

    public boolean hasNext() {
        return pos < source.length();
    }

    public StringToken nextToken() {
        int start = pos;
        char c = source.charAt(pos++);
        if (c == '{') {
            return new StringToken(StringToken.Type.BLOCK_OPEN, "{");
        }
        if (c == '}') {
            return new StringToken(StringToken.Type.BLOCK_CLOSE, "}");
        }
        // A backslash at the very end escapes nothing and stays as text.
        if (c != '\\' || pos == source.length()) {
            // Text stops at the next backslash or brace, so "ab{c" lexes as "ab", "{" and "c".
            while (pos < source.length() && "\\{}".indexOf(source.charAt(pos)) == -1) {
                pos++;
            }
            return new StringToken(StringToken.Type.TEXT, source.substring(start, pos));
        }
        c = source.charAt(pos++);
        if (COMMANDS.indexOf(c) != -1) {
            return new StringToken(StringToken.Type.COMMAND, "\\" + c);
        }
        if (c == '{') {
            // A literal block runs to the next closing brace, or to the end when there is none.
            int end = source.indexOf('}', pos);
            if (end == -1) {
                end = source.length();
            }
            String text = source.substring(pos, end);
            // This skips the closing brace. The min keeps pos inside the source when there is no
            // closing brace.
            pos = Math.min(end + 1, source.length());
            return new StringToken(StringToken.Type.ESCAPED, text);
        }
        // A digit run is escaped as a whole; a sign or any other character alone.
        if (c >= '0' && c <= '9') {
            while (pos < source.length() && source.charAt(pos) >= '0' && source.charAt(pos) <= '9') {
                pos++;
            }
        }
        // For example, "\12x" yields "12" and leaves "x" for the next token, and "\+" yields "+".
        return new StringToken(StringToken.Type.ESCAPED, source.substring(start + 1, pos));
    }
}
