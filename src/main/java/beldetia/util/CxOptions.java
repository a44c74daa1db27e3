/*
 * Parses a delimited option string into case-insensitive name/value pairs. The constructor strips
 * an optional "sep=" prefix that replaces the separator and splits the rest on the separator. It
 * passes each non-empty token to processOption, which cuts it at the divider and stores it through
 * setOption. With an allowed-options list only those names are accepted; names registered as
 * repeatable collect every value in a List, while others keep their last value as a String.
 * Getters lowercase the name before lookup, and toString writes the map back in the format the
 * constructor reads.
 */
package beldetia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CxOptions
{
    /**
     * Separator between options; replaced by the text after "sep=" when the option string starts
     * with it.
     */
    private String delimiter;
    /**
     * Splits a token into name and value at its first occurrence.
     */
    private char divider;
    /**
     * Keys are lowercase names. A value is a String for a plain option and a List of Strings for a
     * repeatable one, so repeatable options must be read through getValueList because the String
     * getters cast.
     */
    private Map<String, Object> optMap = new HashMap();
    /**
     * Lowercase names whose values are collected rather than overwritten.
     */
    private List<String> repeatableOptions;


    public CxOptions(String optionString)
    {
        this(null, optionString, " ", ':');
    }

    public CxOptions(String[] p_allowedOptions, String optionString)
    {
        this(p_allowedOptions, optionString, " ", ':');
    }

    public CxOptions(String[] p_allowedOptions, String optionString, String separator, char divider)
    {
        this(p_allowedOptions, null, optionString, separator, divider);
    }

    public CxOptions(String[] p_allowedOptions, String[] repeatableOptions, String optionString, String separator, char divider)
    {
        // Filled before parsing, because setOption consults it for every token.
        this.repeatableOptions = new ArrayList();
        if (repeatableOptions != null) {
            for (int i = 0; i < repeatableOptions.length; i++) {
                this.addRepeatableOption(repeatableOptions[i]);
            }
        }

        this.delimiter = separator;
        this.divider = divider;

        String[] l_allowedOptions = null;
        if (p_allowedOptions != null) {
            l_allowedOptions = new String[p_allowedOptions.length];
            for (int ix = 0; ix < l_allowedOptions.length; ix++) {
                // Lowercased so option names match regardless of case.
                l_allowedOptions[ix] = p_allowedOptions[ix].toLowerCase();
            }
        }

        if (optionString == null) {
            optionString = "";
        }
        // An empty or blank string yields no options and keeps the given separator.
        if (optionString.trim().length() == 0) {
            return;
        }

        // Example: "sep=! a=1!b=2" sets the delimiter to "!" and leaves "a=1!b=2", while "sep= "
        // with nothing before the space falls back to a single space. Either way this overrides
        // the separator passed in.
        if (optionString.startsWith("sep=")) {
            int firstSpacePos = optionString.indexOf(" ");
            if (firstSpacePos == -1) {
                throw new IllegalArgumentException("The separator string option must be ended with a space " + "(which is not part of the separator string).");
            }
            this.delimiter = optionString.substring("sep=".length(), firstSpacePos);
            if (this.delimiter.length() == 0) {
                this.delimiter = " ";
            }
            optionString = optionString.substring(firstSpacePos + 1);
        }

        // lastIdx starts one delimiter length before 0 so the first token begins at index 0.
        // Example with ",": in "a=1,b=2" the loop yields "a=1", and the trailing "b=2" is taken
        // after the loop. Empty tokens from adjacent delimiters are skipped.
        int lastIdx = 0 - this.delimiter.length();
        int nextIdx = optionString.indexOf(this.delimiter);

        while (nextIdx != -1) {
            String token = optionString.substring(lastIdx + this.delimiter.length(), nextIdx);
            if (token.length() > 0) {
                processOption(l_allowedOptions, token, divider);
            }
            lastIdx = nextIdx;
            nextIdx = optionString.indexOf(this.delimiter, lastIdx + 1);
        }

        String token = optionString.substring(lastIdx + this.delimiter.length());
        if (token.length() > 0) {
            processOption(l_allowedOptions, token, divider);
        }
    }

    private void processOption(String[] allowedOptions, String option, char divider)
    {
        if (allowedOptions == null)
            processOption(option, divider);
        else
            processOptionCheckAllowed(allowedOptions, option, divider);
    }

    private void processOptionCheckAllowed(String[] allowedOptions, String option, char divider) {
        // Each allowed name is tried with the divider appended, so "fp" cannot match the token
        // "fp_size=1". The value keeps its original case, e.g. "tableType=anyStructures" stores
        // "anyStructures" under "tabletype".
        for (int ix = 0; ix < allowedOptions.length; ix++) {
            String extOpt = allowedOptions[ix] + divider;
            if (option.toLowerCase().startsWith(extOpt)) {
                String optValue = option.substring(extOpt.length());
                setOption(allowedOptions[ix], optValue);
                return;
            }
        }

        // No allowed name matched: the error names only the part before the divider, and a blank
        // name is ignored instead of rejected.
        int idx = option.indexOf(divider);
        if (idx > -1) {
            option = option.substring(0, idx);
        }
        if (option.trim().length() == 0) {
            return;
        }
        throw new IllegalArgumentException("Illegal option: " + option);
    }

    private void processOption(String option, char divider) {
        // Splits at the first divider only, so "a=b=c" gives name "a" and value "b=c"; a token
        // without a divider is rejected.
        int nameEnd = option.indexOf(divider);
        if (nameEnd == -1) {
            throw new IllegalArgumentException("Option without value: >" + option + "<");
        }
        int valueStart = nameEnd + 1;
        String name = option.substring(0, nameEnd);
        String value = option.substring(valueStart);
        setOption(name.toLowerCase(), value);
    }

    @SuppressWarnings("unchecked")
    private void setOption(String optionName, String optionValue) {
        optionName = optionName.toLowerCase();
        // Names registered as repeatable get each value appended to their list; any other name
        // keeps only its last value.
        if (this.repeatableOptions.contains(optionName)) {
            List valueList = (List)this.optMap.get(optionName);
            if (valueList == null) {
                valueList = new ArrayList();
                this.optMap.put(optionName, valueList);
            }
            valueList.add(optionValue);
        } else {
            this.optMap.put(optionName, optionValue);
        }
    }

    /**
     * Absent options give def; present ones must be y or n in any case.
     */
    public boolean getBoolValue(String option, boolean def) {
        String value = getStringValue(option);
        if (value == null) {
            return def;
        }
        return getBooleanValue(option, value, def);
    }

    public static boolean getBooleanValue(String name, String value, boolean def) {
        if (value == null) {
            return def;
        }
        // Any value other than y or n throws through throwBadOptionValueException, so the final
        // return is never reached with a bad value.
        if (value.equalsIgnoreCase("y")) {
            return true;
        }
        if (value.equalsIgnoreCase("n")) {
            return false;
        }
        throwBadOptionValueException(value.toCharArray(), name);
        return false;
    }

    /**
     * Returns the value as a new char array, or null when the option is unset.
     */
    public char[] getValue(String option) {
        String value = (String)this.optMap.get(option.toLowerCase());
        if (value == null) {
            return null;
        }
        return value.toCharArray();
    }

    public String getStringValue(String option) {
        return (String)this.optMap.get(option.toLowerCase());
    }

    public String getStringValue(String option, String dfltValue) {
        String val = (String)this.optMap.get(option.toLowerCase());
        if (val == null) {
            return dfltValue;
        }
        return val;
    }
    
    public int getIntValue(String option, int dfltValue){
    	int v = dfltValue;
    	String s = this.getStringValue(option);
    	
    	// A present but non-numeric value makes Integer.parseInt throw NumberFormatException.
    	if(s != null) v = Integer.parseInt(s);
    	
    	return v;
    }


    public void setOptionValue(String optName, String value)
    {
        // Plain values are refused for repeatable names, whose map entry has to stay a List.
        if (this.repeatableOptions.contains(optName.toLowerCase()))
        {
            throw new IllegalArgumentException(optName + 
                " is repeatable");
        }
        this.optMap.put(optName.toLowerCase(), value);
    }

    public void removeOption(String optName) {
        this.optMap.remove(optName.toLowerCase());
    }

    /**
     * Iterates the map's own key set in no defined order; names are lowercase.
     */
    public Iterator<String> optionNames() {
        return this.optMap.keySet().iterator();
    }

    public boolean containsOptionName(String name) {
        return this.optMap.keySet().contains(name.toLowerCase());
    }

    /**
     * Only values set after the name is registered are collected into its list.
     */
    public void addRepeatableOption(String optionName) {
        this.repeatableOptions.add(optionName.toLowerCase());
    }

    @SuppressWarnings("unchecked")
    public List<String> getValueList(String optionName) {
        optionName = optionName.toLowerCase();
        if (!this.repeatableOptions.contains(optionName)) {
            throw new IllegalArgumentException(optionName + " is not a repeatable option");
        }
        return (List)this.optMap.get(optionName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The delimiter is written first as a "sep=" prefix so the output parses with the same
        // separator. Each pair is followed by the delimiter, including the last one, and each value
        // of a repeatable option is written as a pair of its own.
        if (this.delimiter != null) {
            // A space delimiter gives "sep=  ", which the constructor reads as an empty separator
            // and replaces with a space.
            sb.append("sep=").append(this.delimiter).append(" ");
        }
        Iterator names = this.optMap.keySet().iterator();
        while (names.hasNext()) {
            String name = (String)names.next();
            Object value = this.optMap.get(name);
            List values = value instanceof List ? (List)value : Collections.singletonList(value);
            for (Object v : values) {
                sb.append(name).append(this.divider).append(v).append(this.delimiter);
            }
        }
        return sb.toString();
    }

    public static void throwBadOptionValueException(char[] carr, String optionName)
    {
        throw new IllegalArgumentException("Value '" + new String(carr) + "' for option '" + optionName + "'");
    }

    public static void main(String[] args)
    {
        // Demonstrates parsing: the "sep=!" prefix replaces the "," separator, so commas inside
        // values such as numeric(30,15) stay part of the value, and the three autoCalcCt tokens
        // end up in one list.
        String[] allowedOptions = { "JCHEMPROPERTIESTABLE", "TABLESPACE", "STORAGE", "DEBUGLEVEL", "ABSOLUTESTEREO", "FP_SIZE", "FP_BIT", "PAT_LENGTH", "STD_CONFIG", "REGENERATETABLE", "BUILDTYPE", "PASSWORD", "STRUCTURALFP_CONFIG", "HALTONBADFORMAT", "TABLETYPE", "AUTOCALCCT" };

        String[] repeatableOptions = { "AUTOCALCCT" };

        String param = "sep=! autoCalcCt=numeric(30,15);logp()!autoCalcCt=numeric(10,0);rotatableBondCount()!autoCalcCt=numeric(30,15);pKa(\"acidic\",\"2\")!JCHEMPROPERTIESTABLE=JCHEMPROPERTIES!tableType=anyStructures";

        CxOptions jcOptions = new CxOptions(allowedOptions, repeatableOptions, param, ",", '=');

        String[] ctArray = null;
        // The name is lowercased before lookup, and the list's contents are copied into ctArray.
        List ctlist = jcOptions.getValueList("AUTOCALCCT");
        if (ctlist != null) {
            ctArray = new String[ctlist.size()];
            ctlist.toArray(ctArray);
        }

        // Built from null, this object keeps " " as delimiter and ':' as divider, so it prints
        // "sep=  t:na ".
        CxOptions o = new CxOptions(null);
        o.setOption("t", "na");

        System.err.println(o.toString());
    }

    public static void log(char[] carr)
    {
        // Prints "null" for a null array, since new String would throw on it.
        if (carr == null) {
            System.out.println("null");
        } else
            System.out.println(new String(carr));
    }

    public static void log(boolean b)
    {
        System.out.println(b);
    }
}
