package beldetia.common.util.tex;

/**
 * A styled document that is kept in step with its TeX source.
 */
public interface TeXDocument {

    /**
     * Writes the source again with each token exchanged by the given exchanger.
     */
    String replaceTokens(TokenExchanger tokenExchanger);

    boolean isFormatted();

    boolean isDefaultEscaped();

    /**
     * Returns the source without its formatting tokens.
     */
    String getDeFormattedContent();

    /**
     * While off, plain text outside blocks is shown as written, without subscripts or
     * superscripts.
     */
    void disableAutoFormatting();

    void enableAutoFormatting();
}
