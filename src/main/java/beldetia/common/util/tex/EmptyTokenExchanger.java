package beldetia.common.util.tex;

/**
 * Writes the TeX notation's own tokens, and exchanges each token of a source for its plain text:
 * commands and braces for nothing.
 */
public class EmptyTokenExchanger implements TokenExchanger {

    @Override
    public String exchangeToken(StringToken token) {
        // Only text and escaped pieces survive. An escaped piece gives what it escapes, so "H\2O"
        // becomes "H2O".
        if (token.getType() == StringToken.Type.TEXT || token.getType() == StringToken.Type.ESCAPED) {
            return token.getText();
        }
        return "";
    }

    @Override
    public String getBoldTextToken() {
        // These are the letters TeXLexer reads as commands, so a source written with them reads
        // back as the same commands.
        return "\\b";
    }

    @Override
    public String getItalicTextToken() {
        return "\\i";
    }

    @Override
    public String getUnderlineTextToken() {
        return "\\u";
    }

    @Override
    public String getSubTextToken() {
        return "\\s";
    }

    @Override
    public String getSuperTextToken() {
        return "\\S";
    }

    @Override
    public String getNormalTextToken() {
        return "\\n";
    }

    @Override
    public String getBlockOpenToken() {
        return "{";
    }

    @Override
    public String getBlockCloseToken() {
        return "}";
    }
}
