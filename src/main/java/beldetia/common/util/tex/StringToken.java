package beldetia.common.util.tex;

/**
 * One token of a TeX source. A command keeps its backslash, as in "\b"; an escaped piece keeps
 * only what it escapes, as "12" for "\12" and "3.5" for "\{3.5}".
 */
public class StringToken {

    public enum Type {
        TEXT, ESCAPED, COMMAND, BLOCK_OPEN, BLOCK_CLOSE
    }

    private final Type type;
    /**
     * For the brace tokens from TeXLexer this is the brace itself. An escaped piece may be empty,
     * as for "\{}".
     */
    private final String text;

    public StringToken(Type type, String text) {
        this.type = type;
        this.text = text;
    }

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
