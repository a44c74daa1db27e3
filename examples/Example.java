/*
 * Runs each utility once on fixed input and prints what it returns: word counts, a parsed command
 * line, name:value options, conversion between the one-line format and TeX, a styled document read
 * from TeX, and a few string helpers. No state passes from one step to the next.
 */
import java.util.Properties;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import beldetia.common.util.IntMap;
import beldetia.common.util.tex.DefaultTeXDocument;
import beldetia.common.util.text.SimpleTeX;
import beldetia.util.CLQ;
import beldetia.util.CxOptions;
import beldetia.util.StringUtil;

/**
 * A short tour of the library. Run it after the build with
 * java -cp target/classes examples/Example.java
 */
public class Example {
    public static void main(String[] args) throws Exception {
        IntMap<String> words = new IntMap<>();
        for (String word : StringUtil.split("to be or not to be", " ")) {
            words.inc(word);
        }
        System.out.println("word counts: " + words.getSortedEntriesDescending());

        CLQ clq = new CLQ(new String[] {"-n", "3", "input.txt"}, new Properties());
        // Count 2 takes -n and the one value after it, so getInt gives 3, and notUsed then hands
        // back the argument no lookup took, input.txt.
        System.out.println("-n: " + clq.lookup("-n", "n", 2, true, false).getInt() + ", rest: " + clq.notUsed());

        CxOptions options = new CxOptions("mode:fast debug:y");
        System.out.println("mode: " + options.getStringValue("mode") + ", debug: " + options.getBoolValue("debug", false));

        String tex = SimpleTeX.convertShort2TeX("SO4 2-", 0);
        System.out.println("SO4 2- as TeX: " + tex + ", back: " + SimpleTeX.convertTeX2Short(tex, 0));

        // The \b applies only to the {Iron} block, and plain text outside blocks is
        // auto-formatted, so the loop below prints Iron bold, " Fe" plain and 3+ superscript.
        DefaultTeXDocument document = new DefaultTeXDocument("\\b{Iron}\\n Fe3+");
        System.out.println("document source: " + document + ", plain text: " + document.getDeFormattedContent());
        for (int start = 0; start < document.getLength();) {
            Element run = document.getCharacterElement(start);
            // A Swing document's last element ends past getLength on its closing newline, so the
            // end is clamped to keep getText in range.
            int end = Math.min(run.getEndOffset(), document.getLength());
            AttributeSet attributes = run.getAttributes();
            String style = StyleConstants.isBold(attributes) ? "bold" : StyleConstants.isSuperscript(attributes) ? "superscript" : "plain";
            System.out.println("  run '" + document.getText(start, end - start) + "': " + style);
            start = end;
        }
        System.out.println("compareVersions(1.10, 1.9): " + StringUtil.compareVersions("1.10", "1.9"));
        System.out.println("isNumeric(2026): " + StringUtil.isNumeric("2026"));
        System.out.println("MD5 of abc: " + StringUtil.getMD5String("abc"));
    }
}
