package beldetia.common.util.tex;

/**
 * A TeX document read with the TeX notation's own lexer and parser.
 */
public class DefaultTeXDocument extends AbstractTeXDocument {
    private static final long serialVersionUID = 1L;

    public DefaultTeXDocument(String source) {
        super(source);
    }

    @Override
    protected TeXParser getParser() {
        // The parser reads the source after preProcess, while replaceTokens lexes the source as
        // written.
        return new TeXParser(preProcess(source), autoFormatting);
    }

    @Override
    public String replaceTokens(TokenExchanger tokenExchanger) {
        return replaceTokens(tokenExchanger, new TeXLexer(source));
    }
}
