package beldetia.common.util.tex;

/**
 * Gives the text that stands for each token of a TeX source, and the tokens that a source is
 * written with.
 */
public interface TokenExchanger {

    /**
     * Returns the text written in place of the token. An empty string drops the token.
     */
    String exchangeToken(StringToken token);

    String getBoldTextToken();

    String getItalicTextToken();

    String getUnderlineTextToken();

    String getSubTextToken();

    String getSuperTextToken();

    String getNormalTextToken();

    String getBlockOpenToken();

    String getBlockCloseToken();
}
