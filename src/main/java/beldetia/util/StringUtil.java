package beldetia.util;

import beldetia.common.util.BasicEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  An assortment of useful static methods that are applied on strings
 *
 */

public class StringUtil {

   private static final char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                      'a', 'b', 'c', 'd', 'e', 'f'};

   /**
    * The lookarounds may match zero times, so each maximal run of digits is one match. "v2.0-rc3"
    * gives {2, 0, 3}.
    */
   private static final Pattern INTEGER_PARSER_PATTERN = Pattern.compile("(?<=[^0-9])*([0-9])+(?=[^0-9])*");

   private static final Pattern CONTAINS_ONLY_NUMBER_PATTERN = Pattern.compile("[0-9]+");

   private static final Pattern URL_MATCHING_PATTERN = Pattern.compile("^www[^ ]*\\.[^ ]*\\.[^ ]*");

   private static final String DEFAULT_SEPARATOR = ";";

   private static final List<String> DOTTLESS_I_COUNTRIES = Arrays.asList("TR", "LT", "AZ");

   private static final List<String> LANGUAGES_WITH_DOTLESS_I = Arrays.asList("tur", "lit", "aze");


   /**
    *  A string-tokenizer like method which retuns the array of string
    *  split by the separator. All array elements are trimmed.
    *
    *  @param text  string to be tokenized
    *  @param pattern string patterns define the separators
    *  @return tokens found by the separators
    */

   public static String[] split(String text,String pattern) {
      if (text==null) return null;
      StringTokenizer tok = new StringTokenizer(text,pattern);
      int count = tok.countTokens();
      String[] ret = new String[count];

      for(int i=0; i<count;i++) {
         // Consecutive separators give no empty tokens. Each character of pattern is a separator,
         // and a token made only of untrimmed spaces becomes "".
         ret[i] = tok.nextToken().trim();
      }
      return ret;

   }



   /**
    *  Clips the text into more pieces, so they will fit the line length.
    *  (If it is possible)
    *  Special characters are:   *), separator, new Line
    *  @param text
    *  @param separators
    */

   public static String convertToMultiLine(String text,String separators,
                                           int lineLength) {
      return convertToMultiLine(text,separators,"\n",lineLength);
   }
    /**
     *  Clips the text into more pieces, so they will fit the line length.
     *  (If it is possible)
     *  Special characters are:   *), separator, new Line string
     *  @param text
     *  @param separators
     *  @param newLine
     *  @param lineLength
     */

    public static String convertToMultiLine(String text,String separators,
                                            String newLine,
                                            int lineLength) {

        // Separators come back as one-character tokens, so only words longer than one character
        // can start a new line. A break goes before the word, so each line keeps its trailing
        // separator. Example: "aa bb cc", " ", 5 gives "aa bb \ncc". A word longer than lineLength
        // is never split.
        StringTokenizer st = new StringTokenizer(text,separators,true);
        StringBuilder buf = new StringBuilder();

        StringBuilder line = new StringBuilder();

        while (st.hasMoreTokens()) {

            String token = st.nextToken();
            if (token.length()>1)
            {
                if ((line.length()>0) && (line.length()+token.length()>lineLength))
                {
                    buf.append(line.toString());
                    buf.append(newLine);
                    line = new StringBuilder();
                }
            }

            line.append(token);

         }
         buf.append(line.toString());
         return new String(buf);
    }




   /**
    *  Parses and returns the integers found in a string, separated by any non-digit characters.
    */

   public static int[] parseInts(String intsString) throws NumberFormatException {

       Matcher matcher = INTEGER_PARSER_PATTERN.matcher(intsString);

       ArrayList<String>  res = new ArrayList<String>();

       while(matcher.find()){
           res.add(matcher.group());
       }

       int[] ret = new int[res.size()];
       int i =0;
       for (String match : res) {
          // A digit run beyond the int range throws NumberFormatException.
          ret[i++] = Integer.parseInt(match);
       }
       return ret;
   }



   /**
    *  Converts the text into UNIX style end of line characters.
    *  @param input String to convert
    *  @return clean text
    */

   public static String convertToUNIXStyle(String input) {

      String value = input;
      // CRLF must be replaced before lone CR, or each CRLF would become two newlines.
      value = value.replaceAll("\r\n","\n");
      value = value.replaceAll("\r","\n");
      return value;

   }


      /**
    *  Finds the specified occurance of a delimiter block
    *  in the string. Starts the search at the given index.
    *  Returns the index of the character which follows the delimiter block.
    *
    *  @return -1 if the the delimiter block cannot be found.
    */

   public static int skipDelimiters(String string,String delimiters,
                             int pos, int count) {

        // discover if we are at a delimiter character
        boolean inDelimBlock = pos < string.length() && (delimiters.indexOf(string.charAt(pos)) != -1);

        int skipped = 0;
        // skip configured number of delimiter blocks
        for (; pos < string.length(); pos++) {

            char ch = string.charAt(pos);

            // check delimiters
            if (delimiters.indexOf(ch) != -1) {
                inDelimBlock = true;
                continue;
            }
            
            if (inDelimBlock) {
               inDelimBlock = false;
               // With count of 1 or less, this returns after the first block. Example: "a,,b,c",
               // ",", 0, 2 returns 5, the index of 'c'.
               if (++skipped >= count) {
                 return pos;
               }
            }
        }
        // Also reached when the last block is at the end of the string with nothing after it.
        return -1;
    }


    private static final byte[] ENCRYPTION_KEY;
    
    static {
        ENCRYPTION_KEY = StringUtil.class.getName().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Encrypts the input String
     * @param input The String needs to be encrypted.
     * @return The encrypted result
     */
    public static String encrypt(String input) {
        // The length can't be decreased
        StringBuilder output = new StringBuilder(input);
        long key;
        boolean endOfLineChar;
        key = 0;
        int length = input.length();
        char ch;
        char encryptedChar;
        for (int i = 0; i < length; ++i) {
            ch = output.charAt(i);
            // XOR with the key bytes, repeating the key every ENCRYPTION_KEY.length characters.
            // The key is the class's fully qualified name, so renaming or moving the class changes
            // every result.
            encryptedChar = (char)(ch ^ ENCRYPTION_KEY[(int)key]);
            // A character is left as is if either the plain or the XORed value is CR or LF, so
            // line breaks survive and none are introduced. Because this check gives the same
            // answer on both sides, calling encrypt on its own output restores the input.
            endOfLineChar = (ch == '\n') || (ch == '\r') || (encryptedChar == '\n') || (encryptedChar == '\r');
            if (!endOfLineChar) {
                output.setCharAt(i, encryptedChar);
            }
            key++;
            if (key == ENCRYPTION_KEY.length) {
                key = 0;
            }
        }
        return output.toString();
    }

    /**
     * Gives back the input String MD5 hash code.
     * @param input The String that needs be hashed
     * @return The MD5 hash of the input String.
     */
    public static String getMD5String(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError("MD5 algorithm is unknown");
        }

        byte[] inputBytes = new byte[0];
        try {
            // Characters outside ASCII are encoded as '?' before hashing, so such strings hash the
            // same as their '?' form.
            inputBytes = input.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("ASCII encoding is unknown");
        }
        byte[] digest = md.digest(inputBytes);
        // 16 digest bytes give 32 lowercase hex characters.
        return bytesToHexString(digest);
    }

    /**
     * Converts an array of bytes into String in hexa format.
     *
     * @param arr byte array to convert
     * @return String in hexa format
     */
    public static final String bytesToHexString(byte [] arr) {
        int len = arr.length;
        StringBuilder sb  = new StringBuilder(len*2);
        int hi, low;
        for (int i=0 ; i < len ; ++i) {
            // The byte is sign-extended to int, so the mask is needed: byte -1 gives "ff". A
            // leading zero is kept: 0x0A gives "0a".
            hi  = (arr[i] >>> 4) & 0x0F;
            sb.append(hex[hi]);

            low =  arr[i] & 0x0F;
            sb.append(hex[low]);
        }
        return(sb.toString());
    }

    /**
     * Converts int[] to String
     * @param arr array to convert. Must not be null
     * @param sep separator between elements
     * @return the String representation of arr
     */
    public static final String arrayToString(int[] arr, String sep) {
        return arrayToString(arr, 0, sep);
    }

    /**
     * Converts int[] to String. It adds inc to every element
     * @param arr array to convert. Must not be null
     * @param inc increment value
     * @param sep separator between elements
     * @return the String representation of arr
     */
    public static final String arrayToString(int[] arr, int inc, String sep) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i < arr.length; ++i) {
            if (i > 0)
                builder.append(sep);
            // Example: {0, 1, 2}, inc 1, "," gives "1,2,3". An empty array gives "".
            builder.append(arr[i] + inc);
        }
        return new String(builder);
    }

    /**
     * Returns true if the specified string is null or empty or contains only whitespaces.
     * @param text The String object to test
     * @return true if the specified string is null or empty or contains only whitespaces.
     */
    public static boolean isBlank(String text) {
        return isNullOrEmpty(text) || text.trim().isEmpty();
    }

    /**
     * Returns true if the specified string is null or empty.
     * @param text The String object to test
     * @return true if the specified string is null or empty.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Creates a longer version of the specified <code>array</code> and fills the elements with the number zero converted to String.
     * @param array The <code>String[]</code> object to fill
     * @param numOfZeros the number of 0 elements to fill the <code>array</code> with
     * @return a longer array
     */
    public static String[] fillWithZeros(String[] array, int numOfZeros) {
        // numOfZeros must not be negative, or the allocation or the copy throws. The input array
        // is left unchanged.
        String[] newArray = new String[array.length + numOfZeros];
        System.arraycopy(array, 0, newArray, 0, array.length);
        for (int i = array.length; i < newArray.length; ++i) {
            newArray[i] = "0";
        }
        return newArray;
    }

    /**
     * Compares two version numbers.
     * @param v1 numeric version 1
     * @param v2 numeric version 2
     * @return a negative integer, zero, or a positive integer as v1 is less than, equal to, or greater than v2
     */
    public static int compareVersions(String v1, String v2) {
        // null sorts before any non-null version.
        if (v1 == null) {
            if (v2 == null) {
                return 0;
            } else {
                return -1;
            }
        }
        if (v2 == null) {
           return 1;
        }

        int[] v1Arr = parseInts(v1);
        int[] v2Arr = parseInts(v2);

        // A missing component counts as 0, so "1.0" equals "1". Non-digit text is ignored, so
        // "1.2a" equals "1.2".
        for (int i=0; i < v1Arr.length || i < v2Arr.length; ++i) {
            int e1 = 0;
            if (i < v1Arr.length) {
                e1 = v1Arr[i];
            }
            int e2 = 0;
            if (i < v2Arr.length) {
                e2 = v2Arr[i];
            }
            if (e1 < e2) {
                return -1;
            } else if (e1 > e2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Change the order of the numbers and characters in subscripts.
     * e.g.: S21 -> S12
     * @param subscript subscript string
     * @return the reversed subscript, or the input unchanged if it starts with a lowercase character
     */
    public static String reverseSubscript(String subscript) {
        // The input must be non-empty; charAt(0) throws on "".
        if (Character.isLowerCase(subscript.charAt(0))) {
            return subscript;
        }
        StringBuilder reversed = new StringBuilder();
        int i = 1;
        while(i < subscript.length() + 1) {
            Character ch;

            ch = subscript.charAt(subscript.length() - i);
            // A digit or lowercase run is collected backwards and written after the character that
            // precedes it. Groups keep their inner order while the order of groups is reversed,
            // for example "H2O" gives "OH2".
            if(Character.isDigit(ch) || Character.isLowerCase(ch)) {
                StringBuilder numbers = new StringBuilder();

                while((Character.isDigit(ch) || Character.isLowerCase(ch))
                        && i < subscript.length()) {
                    numbers.append(subscript.charAt(subscript.length() - i));
                    i++;
                    ch = subscript.charAt(subscript.length() - i);
                }

                // Reached with i pointing at the character before the run. If the run reaches the
                // start of the string, it is the first character.
                reversed.append(subscript.charAt(subscript.length() - i++));
                reversed.append(numbers.reverse().toString());
            }
            else {
                reversed.append(subscript.charAt(subscript.length() - i));
                i++;
            }
        }
        return reversed.toString();
    }

    /**
     * Checks if a string contains only numeric characters.
     * @param string the string to test
     * @return true if the string contains only numeric characters,
     *         otherwise false
     */
    public static boolean isNumeric(String string) {

       // Only ASCII digits are accepted, with no sign or decimal point. The empty string gives
       // false.
       return CONTAINS_ONLY_NUMBER_PATTERN.matcher(string).matches();

    }

    /**
     * Check if the specified string is an URL or not.
     *
     * <p>
     * This is based on a simple heuristic, so it is quite possible that the result is not correct. In some special cases there algorithm return a "false" positive result.
     * </p>
     *
     * @param url string to check
     * @return true if the string is an URL, otherwise false
     */
    public static boolean isURL(String url) {

        try {
            new URL(url);
            return true;
        }
        catch (MalformedURLException e) {
            return URL_MATCHING_PATTERN.matcher(url).matches();
        }
    }

    /**
     * Joins an iterable of strings into a single string using the predefined separator.
     *
     * @param values iterable to join
     * @return the joined string
     */
    public static String toSeparatedValues(Iterable<?> values) {
        return toSeparatedValues(values, DEFAULT_SEPARATOR);
    }

    /**
     * Joins an iterator of strings into a single string using the predefined separator.
     *
     * @param values iterator to join
     * @return the joined string
     */
    public static String toSeparatedValues(Iterator<?> values) {
        return toSeparatedValues(values, DEFAULT_SEPARATOR);
    }

    /**
     * Joins an iterable of strings into a single string using the specified separator.
     *
     * @param values iterable to join
     * @param separator separator string to use
     * @return the joined string
     */
    public static String toSeparatedValues(Iterable<?> values, String separator) {
        return toSeparatedValues(values.iterator(), separator);
    }

    /**
     * Joins an iterator of strings into a single string using the specified separator.
     *
     * @param values iterator to join
     * @param separator separator string to use
     * @return the joined string
     */
    public static String toSeparatedValues(Iterator<?> values, String separator) {
        StringBuilder result = new StringBuilder();
        while (values.hasNext()) {
            // A null element throws NullPointerException here.
            result.append(values.next().toString());
            result.append(separator);
        }
        // Drops the separator added after the last element. With no elements the result is "".
        result.setLength(result.length() > 0 ? result.length() - separator.length() : 0);

        return result.toString();
    }

    /**
     * Joins a map entries to a single string using the specified separator.
     *
     * @param values collection to join
     * @param separator separator string to use
     * @return the joined string
     */
    public static String toSeparatedValues(Collection<? extends Map.Entry<?, ?>> values, String separator) {
        StringBuilder result = new StringBuilder();
        for(Iterator<? extends Map.Entry<?, ?>> it = values.iterator(); it.hasNext(); ) {
            // Only the entry values are joined; keys are ignored.
            result.append(it.next().getValue().toString());
            result.append(separator);
        }
        result.setLength(result.length() > 0 ? result.length() - separator.length() : 0);

        return result.toString();
    }

    /**
     * Joins a map entries to a single string using the predefined separator.
     *
     * @param values collection to join
     * @return the joined string
     */
    public static String toSeparatedValues(Collection<? extends Map.Entry<?, ?>> values) {
        return toSeparatedValues(values, DEFAULT_SEPARATOR);
    }

    // Older Java versions convert the Turkish/Lithuanian/Azerbaijan
    // dotted and dotless i's to lower- or uppercase wrongly in certain cases;
    // from Java 8u20 on the built-in conversion is used.
    private static final boolean isCaseSwitchingCorrectInJava = checkCaseSwitchingCorrectness();

    /**
     * @return true if Java case switching works correctly, otherwise false
     */
    private static boolean checkCaseSwitchingCorrectness() {
        return BasicEnvironment.isJavaVersionAtLeast(8, 20);
    }

    private static final String LOWERCASE_DOTTED_I = "i";

    private static final String LOWERCASE_DOTTED_I_WITH_DOT = "i\u0307";

    private static final String LOWERCASE_DOTTLESS_I = "\u0131";

    private static final String LOWERCASE_DOTLESS_I_WITH_DOT = "\u0131\u0307";

    private static final String LOWERCASE_DOTTED_I_WITH_DOUBLE_DOT = "i\u0307\u0307";

    private static final Pattern LOWERCASE_DOTTED_I_WITH_DOT_PATTERN = Pattern.compile( LOWERCASE_DOTTED_I_WITH_DOT);

    private static final Pattern LOWERCASE_DOTTED_I_PATTERN = Pattern.compile( LOWERCASE_DOTTED_I + "(?!\u0307)");

    private static final Pattern LOWERCASE_DOTLESS_I_WITH_DOT_PATTERN = Pattern.compile(LOWERCASE_DOTLESS_I_WITH_DOT);

    private static final Pattern LOWERCASE_DOTLESS_I_PATTERN = Pattern.compile(LOWERCASE_DOTTLESS_I + "(?!\u0307)");

    private static final String UPPERCASE_DOTTED_I = "\u0130";

    private static final String UPPERCASE_DOTLESS_I_WITH_DOT = "I\u0307";

    private static final String UPPERCASE_DOTTED_I_WITH_DOT = "\u0130\u0307";

    private static final String UPPERCASE_DOTTLESS_I = "I";

    private static final Pattern UPPERCASE_DOTTED_I_PATTERN = Pattern.compile(UPPERCASE_DOTTED_I + "(?!\u0307)");

    private static final Pattern UPPERCASE_DOTLESS_I_PATTERN = Pattern.compile(UPPERCASE_DOTTLESS_I + "(?!\u0307)");

    private static final Pattern UPPERCASE_DOTLESS_I_WITH_DOT_PATTERN = Pattern.compile(UPPERCASE_DOTLESS_I_WITH_DOT);

    private static final Pattern UPPERCASE_DOTTED_I_WITH_DOT_PATTERN = Pattern.compile(UPPERCASE_DOTTED_I_WITH_DOT);

    /**
     * Work-around for incorrect case conversion of dotted and dotless i's in older Java versions.
     *
     * @param text the string to convert to lower case
     * @return the converted string
     */
    public static String toLowerCase(String text) {
        String result = text;

        if (isCaseSwitchingCorrectInJava) {
            return result.toLowerCase();
        }

        // Uses the default locale; both the country and the three-letter language must be in the
        // lists.
        if (DOTTLESS_I_COUNTRIES.contains(Locale.getDefault().getCountry())
                && LANGUAGES_WITH_DOTLESS_I
                .contains(Locale.getDefault().getISO3Language())) {
            result = UPPERCASE_DOTLESS_I_PATTERN.matcher(result).replaceAll(LOWERCASE_DOTTLESS_I);
            result = UPPERCASE_DOTTED_I_PATTERN.matcher(result).replaceAll(LOWERCASE_DOTTED_I);
            result = UPPERCASE_DOTLESS_I_WITH_DOT_PATTERN.matcher(result).replaceAll(LOWERCASE_DOTTED_I);
            result = UPPERCASE_DOTTED_I_WITH_DOT_PATTERN.matcher(result).replaceAll(LOWERCASE_DOTTED_I_WITH_DOT);
        }
        else {
            // Outside the listed locales, İ is written as i with a combining dot before the
            // default lowercase conversion.
            result = UPPERCASE_DOTTED_I_PATTERN.matcher(result).replaceAll(LOWERCASE_DOTTED_I_WITH_DOT);
            result = UPPERCASE_DOTTED_I_WITH_DOT_PATTERN.matcher(result).replaceAll(LOWERCASE_DOTTED_I_WITH_DOUBLE_DOT);
        }
        return  result.toLowerCase();
    }

    /**
     * Work-around for incorrect case conversion of dotted and dotless i's in older Java versions.
     *
     * @param text the string to convert to upper case
     * @return the converted string
     */
    public static String toUpperCase(String text) {
        String result = text;

        if (isCaseSwitchingCorrectInJava) {
            return result.toUpperCase();
        }

        if (DOTTLESS_I_COUNTRIES.contains(Locale.getDefault().getCountry())
                && LANGUAGES_WITH_DOTLESS_I
                .contains(Locale.getDefault().getISO3Language())) {
            // Lowercase i without a following combining dot becomes İ. The combined forms are
            // handled after the single letters, which is why both single-letter patterns exclude a
            // following dot.
            result = LOWERCASE_DOTTED_I_PATTERN.matcher(result).replaceAll(UPPERCASE_DOTTED_I);
            result = LOWERCASE_DOTLESS_I_PATTERN.matcher(result).replaceAll(UPPERCASE_DOTTLESS_I);
            result = LOWERCASE_DOTLESS_I_WITH_DOT_PATTERN.matcher(result).replaceAll(UPPERCASE_DOTLESS_I_WITH_DOT);
            result = LOWERCASE_DOTTED_I_WITH_DOT_PATTERN.matcher(result).replaceAll(UPPERCASE_DOTTED_I_WITH_DOT);
        }
        return result.toUpperCase();
    }

    
}
