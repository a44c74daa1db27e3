package beldetia.common.util.text;

/**
 * Parses TeX expressions that contain subscript and superscript control characters (_ and ^) before a character.
 */
public final class SimpleTeX {
    /** Start string attribute. */
    public static final int SUBSCRIPT = 1;

    /** Start string attribute. */
    public static final int SUPERSCRIPT = 2;

    /** Start string attribute. */
    public static final int SMALL = 4;

    /** Start string attribute. */
    public static final int ITALIC = 8;

    /** Newline string attribute. */
    public static final int NL = 16;

    /** Newline string attribute. */
    public static final int NL2 = 32;

    /**
     * SimpleTeX conversion flag for MDL Molfile mode. Disables the automatic superscripting of charges.
     */
    public static final int F_MDL = 1;

    /**
     * Mask of both newline flags; NL2 is set only together with NL.
     */
    public static final int NLMASK = NL + NL2;

    /**
     * Characters that may follow a charge so it still counts as a charge: end of input, closing
     * brace and whitespace.
     */
    private static boolean[] CHAR_AFTER_SUP_CHARGE = new boolean[256];

    // Strings are collected into an array. Their attributes are stored in another array
    // at the same index.
    private String[] data = new String[1];
    private int[] attrs = new int[1];
    private int length = 0;

    private int alignStringIndex;
    private int alignCharIndex;

    static {
        boolean[] afterchg = CHAR_AFTER_SUP_CHARGE;
        // Index 0 stands for end of input, because callers pass 0 when there is no next character.
        afterchg[0] = true;
        afterchg['}'] = true;
        afterchg['\t'] = true;
        afterchg[' '] = true;
        afterchg['\r'] = true;
        afterchg['\n'] = true;
    }

    /**
     * Creates a parser object using the specified string as input. The input will be parsed, as it was specified in the
     * class description.
     */
    public SimpleTeX(String str) {
        this(str, -1);
    }

    public SimpleTeX(String str, int alignPos) {
        int n = str.length();
        char[] tmpchars = new char[n];
        int m = 0;
        int k = 0;
        // Mode stack; slot 0 holds the outer mode 0. Nesting deeper than 255 braces overflows the
        // array.
        int[] modestk = new int[256];
        int modestkptr = 0;
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            if (c == '\n') {
                int nlflags = NL;
                // Two consecutive newlines produce one string flagged NL | NL2 instead of an empty
                // extra string.
                if (i < str.length() - 1 && str.charAt(i + 1) == '\n') {
                    i++;
                    nlflags |= NL2;
                }
                add(new String(tmpchars, 0, k), m | nlflags);
                k = 0;
            } else if ((c == '_') || (c == '^')) {
                if (k > 0) {
                    add(new String(tmpchars, 0, k), m);
                    k = 0;
                }
                int m2 = c == '_' ? SUBSCRIPT : SUPERSCRIPT;
                // A trailing _ or ^ with nothing after it ends parsing; earlier text has already
                // been added.
                if (i + 1 == n) {
                    break;
                }
                if (str.charAt(i + 1) == '{') {
                    modestkptr++;
                    // Modes combine, so a superscript inside a subscript carries both bits.
                    modestk[modestkptr] = m |= m2;
                    i++;
                } else {
                    // Without braces the script covers one digit run, one non-digit run or one
                    // whole charge; the returned count also moves i past it.
                    k = addScript(i + 1, str, tmpchars, alignPos);
                    i += k;
                    add(new String(tmpchars, 0, k), m | m2);
                    k = 0;
                }
            } else {
                if (c == '\\') {
                    if (str.substring(i).startsWith("\\italic{")) {
                        if (k > 0) {
                            add(new String(tmpchars, 0, k), m);
                            k = 0;
                        }
                        m |= ITALIC;
                        // Skips the rest of "\italic{", which is 8 characters long; the loop
                        // increment supplies the last step.
                        i += 7;
                        modestkptr++;
                        modestk[modestkptr] = m;
                        continue;
                    } else if (str.substring(i).startsWith("\\small{")) {
                        if (k > 0) {
                            add(new String(tmpchars, 0, k), m);
                            k = 0;
                        }
                        m |= SMALL;
                        // Same for "\small{", which is 7 characters long.
                        i += 6;
                        modestkptr++;
                        modestk[modestkptr] = m;
                        continue;
                    } else if (i < str.length() - 1 && isEscapable(str.charAt(i + 1))) {
                        i++;
                        c = str.charAt(i);
                    }
                } else if (c == '}') {
                    /* Unescaped closing brace: return to the enclosing mode. */
                    if (modestkptr == 0) {
                        throw new IllegalArgumentException("Closing brace ('}') without opening");
                    }
                    if (k > 0) {
                        add(new String(tmpchars, 0, k), m);
                        k = 0;
                    }
                    modestkptr--;
                    m = modestk[modestkptr];
                    continue;
                }
                // Records which string and offset the character at alignPos ends up in.
                if (alignPos >= 0 && i == alignPos) {
                    alignStringIndex = length;
                    alignCharIndex = k;
                }
                tmpchars[k++] = c;
            }
        }
        if (k > 0) {
            add(new String(tmpchars, 0, k), m);
        }
        // Shrinks the arrays to the string count so they hold no unused slots.
        trim();
    }

    private int addScript(int i, String str, char[] tmpchars, int alignPos) {
        char c = str.charAt(i);
        // Unbraced scripts are split where digits change to non-digits and back: in "_12ab" only
        // "12" is subscript.
        boolean isdigit = c >= '0' && c <= '9';
        tmpchars[0] = c;
        int k = 1;
        if (i == alignPos) {
            alignStringIndex = length;
            alignCharIndex = 0;
        }
        if (isCharge(str, i)) {
            // If a charge begins here, then scan the whole charge expression.
            // This prevents splitting of charges like "++" or "+1" (this one contains two
            // characters that if they would be separated, then the "1" will be styled
            // differently).
            int end = indexOfChargeEnd(str, i);
            // Charge end is exclusive, so j stops before the char after the charge; "^2+ " takes
            // "2+".
            for (int j = i + 1; j < end; j++) {
                char c1 = str.charAt(j);
                if (j == alignPos) {
                    alignStringIndex = length;
                    alignCharIndex = k;
                }
                tmpchars[k++] = c1;
            }
        } else {
            for (int j = i + 1; j < str.length(); j++) {
                char c1 = str.charAt(j);
                boolean isdigit1 = c1 >= '0' && c1 <= '9';
                if ((isdigit && !isdigit1) || (!isdigit && isdigit1)) {
                    return k;
                }
                if (j == alignPos) {
                    alignStringIndex = length;
                    alignCharIndex = k;
                }
                tmpchars[k++] = c1;
            }
        }
        return k;
    }

    public int getStringCount() {
        return length;
    }

    public String getString(int i) {
        return data[i];
    }

    public int getAttributes(int i) {
        return attrs[i];
    }

    public int getAlignStringIndex() {
        return alignStringIndex;
    }

    public int getAlignCharIndex() {
        return alignCharIndex;
    }

    /**
     * Convert back to a single line description of a text.
     * 
     * <p>
     * This method is free of side-effects.
     * 
     * @param opts
     *            0 or F_MDL
     * @return String in a single line format.
     * 
     */
    public String convertToShort(int opts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String s = getString(i);
            // Empty runs before a newline write nothing; the one-line format holds no newline.
            if (s.isEmpty()) {
                continue;
            }
            char c = s.charAt(0);
            boolean isdigit = c >= '0' && c <= '9';
            int attr = getAttributes(i);
            String prevs = i > 0 ? getString(i - 1) : null;
            int prevattr = i > 0 ? getAttributes(i - 1) : 0;
            char c1 = (prevs != null && !prevs.isEmpty()) ? prevs.charAt(prevs.length() - 1) : 0;
            boolean previsdigit = (c1 >= '0' && c1 <= '9');
            if ((attr & SUBSCRIPT) != 0) {
                /*
                 * No space should be inserted after a mode-start but if the token after mode-start is a number than it
                 * can be separated from the previous mode because the end of a mode is also a whitespace (so the
                 * previous number will not be combined with this one).
                 */
                if ((prevattr & SUBSCRIPT) == 0 && (!isdigit || previsdigit)) {
                    sb.append("\\s");
                }
                sb.append(s);
            } else if ((attr & SUPERSCRIPT) != 0) {
                /*
                 * If a superscript begins with a charge, then (unless the F_MDL flag is passed) this charge
                 * should be written right up to superscript token, because a white-space character terminates a charge
                 * group.
                 */
                boolean autocharge = false;
                if ((opts & F_MDL) == 0) {
                    autocharge = isAutoSuperscriptedCharge(i);
                }
                if ((prevattr & SUPERSCRIPT) == 0 && !autocharge) {
                    sb.append("\\S");
                }
                sb.append(s);
            } else {
                // Text right after an auto-superscripted charge needs no \n, because the
                // whitespace or brace after the charge already ends it.
                if ((opts & F_MDL) == 0 && isAutoSuperscriptedCharge(i - 1)) {
                    sb.append(s);
                } else {
                    /*
                     * Now we know that the current token might be in none or both modes (so mode start and mode stop
                     * can be behind each other if necessary). We have to decide if we should separate the current and
                     * the last token by \n. 1, If this is a digit then yes. 2, If the last token ended a mode (and
                     * this is not a digit) then separate.
                     * 
                     * Special case: a leading \n is written only in MDLMolfile mode.
                     */
                    if (isdigit || (!previsdigit && (prevattr & (SUBSCRIPT | SUPERSCRIPT)) != 0)) {
                        // In normal mode a leading \n is dropped, since convertShort2TeX treats a
                        // leading digit as plain text anyway.
                        if ((opts & F_MDL) != 0 || i > 0) {
                            sb.append("\\n");
                        }
                    }
                    sb.append(s.charAt(0));
                    for (int j = 1; j < s.length(); j++) {
                        c1 = s.charAt(j - 1);
                        c = s.charAt(j);
                        previsdigit = (c1 >= '0' && c1 <= '9');
                        isdigit = (c >= '0' && c <= '9');
                        // Each digit run inside plain text gets \n so it is not read back as a
                        // subscript: "A2" becomes "A\n2".
                        if (isdigit && !previsdigit) {
                            sb.append("\\n");
                        }
                        sb.append(c);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns true if the string at the given index is a superscripted charge that will be automatically
     * superscripted.
     * 
     * @param i
     *            token index
     * @return true if the string is a superscripted charge, the previous string does not end with a digit and the
     *         next one begins with a character that is outside a chemical formula
     */
    private boolean isAutoSuperscriptedCharge(int i) {
        // Callers pass i - 1 for the first token, so -1 means there is no previous token.
        if (i == -1) {
            return false;
        }
        String s = getString(i);
        if (isCharge(s) && (getAttributes(i) & SUPERSCRIPT) != 0) {
            String prev = i > 0 ? getString(i - 1) : null;
            char prevc = prev != null && !prev.isEmpty() ? prev.charAt(prev.length() - 1) : 0;
            char lastc = s.charAt(s.length() - 1);
            boolean previsdigit = (prevc >= '0' && prevc <= '9');
            String next = i < length - 1 ? getString(i + 1) : null;
            char c2 = next != null && !next.isEmpty() ? next.charAt(0) : 0;
            // A "+" charge may also be followed by an uppercase letter, as in "2+Cl".
            if (!previsdigit && ((c2 >= 0 && c2 < 256 && CHAR_AFTER_SUP_CHARGE[c2]) || (lastc == '+' && (c2 >= 'A' && c2 <= 'Z')))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covert TeX to a line style format.
     * 
     * @param str
     *            a TeX string
     * @param opts
     *            0 or F_MDL
     * @return file contents in a line-based human readable format
     */
    public static String convertTeX2Short(String str, int opts) {
        if (str == null) {
            return null;
        }
        SimpleTeX tex = new SimpleTeX(str);
        return tex.convertToShort(opts);
    }

    /**
     * Covert to TeX from a line style format.
     * 
     * @param str
     *            line-based input text
     * @param opts
     *            0 or F_MDL
     * @return TeX string
     */
    public static String convertShort2TeX(String str, int opts) {
        if (str == null) {
            return null;
        }
        boolean previsdigit = false;
        int prevcontrol = -1;
        StringBuilder sb = new StringBuilder();
        int currentmode = 0; // Current line mode: 0 - none, SUBSCRIPT or SUPERSCRIPT
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean isdigit = (c >= '0' && c <= '9');
            int control = -1; // Recognized control: -1 - none, 0 - newline, 1 - subscript, 2 - superscript
            // A backslash as the last character is copied as is.
            if (c == '\\' && i < str.length() - 1) {
                // Parse control sequence.
                char c1 = str.charAt(i + 1);
                if (c1 == 'n') { // Newline.
                    control = 0;
                    i++;
                } else if (c1 == 's') { // Start subscript.
                    control = 1;
                    i++;
                } else if (c1 == 'S') { // Start superscript.
                    control = 2;
                    i++;
                } else if (isEscapable(c1)) {
                    // The escaped character becomes a literal, and i moves past it so it is not
                    // read again on the next round.
                    c = c1;
                    i++;
                }
            }
            if (control != -1) {
                // Handle control sequence.
                if (control == 0) { // Newline.
                    if (currentmode != 0) {
                        sb.append("}");
                        currentmode = 0;
                    }
                } else if (control == 1) { // Subscript start.
                    if (currentmode != SUBSCRIPT) {
                        if (currentmode == 0) {
                            sb.append("_{");
                        } else if (currentmode == SUPERSCRIPT) {
                            sb.append("}_{");
                        }
                        currentmode = SUBSCRIPT;
                    }
                } else if (control == 2) { // Superscript start.
                    if (currentmode != SUPERSCRIPT) {
                        if (currentmode == 0) {
                            sb.append("^{");
                        } else if (currentmode == SUBSCRIPT) {
                            sb.append("}^{");
                        }
                        currentmode = SUPERSCRIPT;
                    }
                }
            } else {
                // Handle normal character.
                if ((opts & F_MDL) == 0 && isCharge(str, i) && prevcontrol == -1) {
                    // Encountered a charge. For non-MDLMolfile mode place it in superscript mode,
                    // if it isn't placed here already.
                    if ((currentmode & SUPERSCRIPT) == 0) {
                        // A subscript still open is closed first, as a \S control does.
                        sb.append(currentmode == SUBSCRIPT ? "}^{" : "^{");
                        currentmode = SUPERSCRIPT;
                    }
                    addChar(sb, c);
                    // End index i + 1 means the charge ends at this character, so the superscript
                    // closes right after it.
                    if (indexOfChargeEnd(str, i) == i + 1) {
                        sb.append("}"); // If the charge ends here, then stop superscripted mode.
                        currentmode = 0;
                    }
                    // The charge does not count as a digit, so the next character does not trigger
                    // the digit rules.
                    isdigit = false;
                } else if (isdigit && !previsdigit && prevcontrol == -1) {
                    // Encountered a digit and it was preceded by a non-digit character and no control
                    // character was recognized. So this is a transition from text to number.
                    if ((opts & F_MDL) == 0 && i == 0) {
                        addChar(sb, c); // Leading digit outside MDLMolfile mode.
                    } else {
                        sb.append("_{");
                        addChar(sb, c);
                        currentmode = SUBSCRIPT;
                    }
                } else if (previsdigit && !isdigit && control == -1) {
                    // A non-digit character following a digit, where no control sequence is given
                    // (so we are handling a text here).
                    if (currentmode != 0) {
                        sb.append("}");
                        currentmode = 0;
                    }
                    addChar(sb, c);
                } else {
                    addChar(sb, c);
                }
            }
            previsdigit = isdigit;
            prevcontrol = control;
        }
        // Closes any mode still open at the end so braces always balance.
        if (currentmode != 0) {
            sb.append('}');
        }
        return sb.toString();
    }

    /**
     * Return true if the string is a charge (the string is a "++" or "--" expression or a "number+" or "number-"
     * expression).
     * 
     * @param str
     *            a string
     * @return true if string is a charge
     */
    private static boolean isCharge(String str) {
        // Lone "+" or "-" also pass, because the digit loop then has nothing to check.
        if (str.equals("++") || str.equals("--")) {
            return true;
        }
        if (!(str.endsWith("-") || str.endsWith("+"))) {
            return false;
        }
        for (int i = 0; i < str.length() - 1; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Return true if a charge begins at the specified index.
     * 
     * @param str
     *            a string where a charge might be found
     * @param index
     *            an index in the string, a charge might come here
     * @return true if a charge begins at the specified index
     */
    private static boolean isCharge(String str, int index) {
        return indexOfChargeEnd(str, index) > index;
    }

    /**
     * Return the index after the end of a charge that begins at the given index.
     * 
     * @param str
     *            a string that might contain a charge
     * @param index
     *            the index where the charge might begin
     * @return index of the charge end, or -1 if there is no charge at all
     */
    private static int indexOfChargeEnd(String str, int index) {
        int i = index;
        char c = str.charAt(i);
        // A doubled sign like "++" counts as a charge; otherwise leading digits are skipped before
        // looking for the sign.
        if ((c == '-' || c == '+') && i < str.length() - 1 && str.charAt(i + 1) == c) {
            i++;
            c = str.charAt(i);
        } else {
            // Stops on the last character so the charAt calls below stay in range.
            while (c >= '0' && c <= '9' && i < str.length() - 1) {
                i++;
                c = str.charAt(i);
            }
        }
        char c2 = i + 1 < str.length() ? str.charAt(i + 1) : 0;
        // Returns -1 unless a sign ends the run and an allowed character follows; "2+ " gives the
        // index after "+", "2+a" gives -1.
        if (!((c == '-' || c == '+') && ((c2 >= 0 && c2 < 256 && CHAR_AFTER_SUP_CHARGE[c2]) || (c == '+' && (str.charAt(i + 1) >= 'A' && str.charAt(i + 1) <= 'Z'))))) {
            return -1;
        }
        return i + 1;
    }

    /**
     * Return true if character is a basic TeX control character and is escapable by a back slash.
     * 
     * @param c
     *            a character
     * @return true if character is _, ^, { or }
     */
    private static boolean isEscapable(char c) {
        return c == '_' || c == '^' || c == '{' || c == '}';
    }

    /**
     * Append a character to the given string builder and insert back slash if necessary.
     * 
     * @param sb
     *            string builder
     * @param c
     *            a character
     */
    private static void addChar(StringBuilder sb, char c) {
        if (isEscapable(c)) {
            sb.append('\\');
        }
        sb.append(c);
    }

    /**
     * Append a new string to the end of string array.
     * 
     * @param s
     *            a string
     * @param attr
     *            some attributes (flags) about the string
     */
    private void add(String s, int attr) {
        if (length >= data.length) {
            // Grows by about 1.5 times: 1 becomes 2, 2 becomes 4, 4 becomes 7.
            int n = (length * 3 + 2) / 2;
            String[] tmps = new String[n];
            int[] tmpn = new int[n];
            System.arraycopy(data, 0, tmps, 0, length);
            System.arraycopy(attrs, 0, tmpn, 0, length);
            data = tmps;
            attrs = tmpn;
        }
        data[length] = s;
        attrs[length] = attr;
        length++;
    }

    private void trim() {
        if (length < data.length) {
            String[] tmps = new String[length];
            int[] tmpn = new int[length];
            System.arraycopy(data, 0, tmps, 0, length);
            System.arraycopy(attrs, 0, tmpn, 0, length);
            data = tmps;
            attrs = tmpn;
        }
    }
}
