/*
 * Finds named options and free arguments in a command-line array. Each lookup locates a block of
 * adjacent arguments and has check validate it. It then marks the taken entries in used, so later
 * lookups and notUsed skip them, and wraps a copy in a Parameter whose data[0] is the matched
 * token and whose later entries are the values. With save set, the values are also written into
 * the shared Properties under propname, and several lookups fall back to readProperty when the
 * arguments lack the option. Because used is shared, the order of lookups decides which arguments
 * each one can claim.
 */
package beldetia.util;

import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * comandline query class
 *
 */
public class CLQ 
{

  /**
   * Holds one found option: data[0] is the matched token (empty for free arguments, the property
   * name when read from properties) and data[1..] are its values, so value index 0 maps to
   * data[1].
   */
  public static class Parameter {

    String[] data = null;

    /**
     * With save set, stores data[1..] joined by single spaces under propname, e.g. {"-n","3","4"}
     * becomes "3 4", so prop must be non-null then. The array is kept as given, not copied.
     */
    protected Parameter(String[] data,Properties prop,String propname,
    boolean save) {
      this.data = data;
      if (save) {
        String pr = "";
        for (int i = 1; i < data.length; i++) 
          pr += data[i] + (i < data.length - 1 ? " ":"");
        prop.setProperty(propname,pr);
      }
    }

    /**
     * Counts values only, leaving out the token in data[0].
     */
    public int size() {
      return data.length - 1;
    }

    public String name() {
      return data[0];
    }

    public int getInt() throws ArgumentException {
      return getInt(0);
    }

    public double getDouble() throws ArgumentException {
      return getDouble(0);
    }

    public String getString() throws ArgumentException {
      return getString(0);
    }

    /**
     * Any failure, whether non-numeric text or an index past the last value, is turned into an
     * ArgumentException naming the option.
     */
    public int getInt(int index) throws ArgumentException {
      int i = 0;
      try {
        i = Integer.parseInt(data[index + 1]);
      } catch (Exception exc) {
        throw new ArgumentException("Error parsing " + name());
      }
      return i;
    }

    public double getDouble(int index) throws ArgumentException {
      double d = 0.0;
      try {
        d = Double.parseDouble(data[index + 1]);
      } catch (Exception exc) {
        throw new ArgumentException("Error parsing " + name());
      }
      return d;
    }

    /**
     * Only an index past the end can fail here; the text is returned as is.
     */
    public String getString(int index) throws ArgumentException {
      String s = "";
      try {
        s = data[index + 1];
      } catch (Exception exc) {
        throw new ArgumentException("Error parsing " + name());
      }
      return s;
    }

  }
  
  /**
   * Parallel to args: an entry turns true once a lookup or notUsed has claimed that argument.
   */
  boolean[] used;

  String[] args;                

  Properties prop;              

  /**
   * Creates a command line query structure
   */
	
  public CLQ(String[] args, Properties prop) {

    this.args = args;
    this.prop = prop;

    used = new boolean[args.length];
    for (int i = 0; i < used.length; i++) used[i] = false;
  }


  /**
   * extended abbreviation search
   */

  public CLQ.Parameter lookup(String abbr,String name,String propname,int length,boolean required,
                        boolean save) throws ArgumentException {
    return lookup(abbr,name,propname,length,required,save,null);
  }


  /**
   * extended abbreviation search
   */

  public CLQ.Parameter lookup(String abbr,String name, String propname, int length,
    boolean required, boolean save, String range) throws ArgumentException {
    // Tries abbr, then name, each with required off so a miss yields null rather than an
    // exception. Only when both miss and required is set is propname read from the properties. Any
    // exception on the way, including an unknown option reported by check, is reported as the
    // parameter being missing, and a miss with required off returns null.
    CLQ.Parameter hit = null;
    if (abbr != null) {
      try {
        hit = lookup(abbr,propname,length,false,save,range);
      }
      catch(Exception exc) {
        throw new ArgumentException("Parameter " + name + " missing.");
      }
    }
    try {
      if ((name != null) && (hit == null)) hit = lookup(name,propname,length,false,save,range);
    }
    catch(Exception exc) {
      throw new ArgumentException("Parameter " + name + " missing.");
    }
    try {
      if (hit == null && required) hit = readProperty(propname,length);
    }
    catch(Exception exc) {
      throw new ArgumentException("Parameter " + name + " missing.");
    }
    return hit;
  }
  

  /**
   * lookup by name
   */

  public CLQ.Parameter lookup(String name, String propname, int length,
    boolean required, boolean save) throws ArgumentException {
    return lookup(name,propname,length,required,save,null);
  }
  

  /**
   * lookup by name
   */

  public CLQ.Parameter lookup(String name, String propname, int length,
    boolean required, boolean save, String range) throws ArgumentException {
    // Takes the first occurrence of name whose block passes check; name must be non-null, and
    // length counts the name token itself. taken may be shorter than length when range cuts the
    // block. Example: args {"-n","5"} with length 2: check returns 2, both entries are marked used
    // and the Parameter holds {"-n","5"}, so getInt() gives 5.
    int pos = -1, taken = 0;
    for (int i = 0; i < args.length; i++) 
      if (name.equals(args[i]) && (taken = check(args,i,length,range)) > 0) {
        pos = i;
        break;
      }
    
    if (pos != -1) {
      for (int i = 0; i < taken; i++) used[pos + i] = true;
      return new CLQ.Parameter(copy(args,pos,taken),prop,propname,save);
    }

    if (required) throw new ArgumentException("Error reading " + name + ".");
    return null;
  }
  

  /**
   * lookup by index
   */
	
  public CLQ.Parameter lookup(int index, int length, String propname, boolean required,
                        boolean save) throws ArgumentException {
    // Checks the block starting at index without marking it used, so the same arguments stay
    // available to other lookups. When the block fails, a value stored under propname is read
    // instead; only with no stored value does required decide between throwing and null.
    if (check(args,index,length)) {
 	    return new CLQ.Parameter(copy(args,index,length),prop,propname,save);
    }
    else
      if (prop.getProperty(propname) != null) return readProperty(propname,length);
            else
      if (required) throw new ArgumentException("Error reading parameter " + index);
	  else return null;
  }


  /**
   * lookup by abbrevation/name
   */
  
  public CLQ.Parameter lookup(String abbr, String name, String propname,
                        boolean required, boolean save) throws ArgumentException {
    // The block runs from the first unused matching argument up to the next used argument or the
    // end of args. An empty abbr or name matches the first unused argument instead, which is how
    // free arguments are collected.
    int index = -1, length = 0;
    // Because length stops at the first used entry, the block always fits in args. Any later
    // option still unused inside the block makes check throw an unknown-option error, so options
    // placed after this one must be looked up first. Example: with args {"-a","1","-b","2"},
    // looking up "-b" claims entries 2 and 3, after which "-a" gets a block of two.
    for (int i = 0; i < args.length; i++) {
      if (index == -1 && !used[i] && ((abbr != null && abbr.equals(args[i])) || (name != null && name.equals(args[i])) || ((abbr != null && abbr.equals("")) || (name != null && name.equals(""))))) index = i;
      if (index != -1) {
        if (used[i]) break;
        length++;
      }
    }

    if (index != -1) {
      if (check(args,index,length)) {
        for (int i = index; i < index + length; i++)
          used[i] = true;
        String[] param = null;
        // A matched token is kept as data[0]; free arguments get an empty data[0] so their values
        // still start at data[1], e.g. {"a.txt","b.txt"} becomes {"","a.txt","b.txt"} with size 2.
        if (args[index].equals(abbr) || args[index].equals(name)) param = copy(args,index,length);
        else {
          param = new String[length + 1];
          param[0] = "";
          System.arraycopy(args,index,param,1,length);
        }
        return new CLQ.Parameter(param,prop,propname,save);
      }
      else
      if (prop != null && prop.getProperty(propname) != null) return readProperty(propname,length);
            else
      if (required) throw new ArgumentException("Error reading parameter " + index);
      else return null;
    }
    else 
      if (required) 
        throw new ArgumentException("Parameter " + name + " missing.");
      else 
    	return null;
  }
  

  /**
   * lookup by name
   */
  
  public CLQ.Parameter lookup(String name, String propname, boolean required,
                        boolean save) throws ArgumentException {
    return lookup(null,name,propname,required,save);
  }
  

  /**
   * read parameter from property file
   */
	
  public CLQ.Parameter readProperty(String name, int length) throws ArgumentException {
    // Throwing here on an absent property is what the lookup variants turn into a
    // missing-parameter error.
    if (prop.getProperty(name) == null) throw new ArgumentException("Error reading " + name + " from property file.");
    // data has length entries with the property name in data[0]. Length 2 keeps the whole property
    // text as one value, longer lengths split it on whitespace into data[1..], and entries beyond
    // the available tokens stay null. save is false, so reading never rewrites the property.
    String[] data = new String[length];
    data[0] = name;
    if (length == 2) data[1] = prop.getProperty(name);
    else
      if (length > 2) {
        StringTokenizer st = new StringTokenizer(prop.getProperty(name));
        if (st.countTokens() != data.length - 1) {
        }
        for (int i = 1; i < data.length; i++)
          if (st.hasMoreTokens()) data[i] = st.nextToken();
      }
    return new CLQ.Parameter(data,prop,name,false);
  }


  /**
   * Extracts part of an array
   */
	
  protected static String[] cut(String[] args, int pos, int length) {
    // Like copy, but also sets the copied entries in args to null.
    String[] param = new String[length];
    System.arraycopy(args,pos,param,0,length);
    Arrays.fill(args,pos,pos + length,null);
    return param;
  }


  /**
   * Extracts part of an array
   */
	
  protected static String[] copy(String[] args, int pos, int length) {
    String[] param = new String[length];
    System.arraycopy(args,pos,param,0,length);
    return param;
  }


  /**
   * Check arguments
   */
	
  protected boolean check(String[] arguments, int pos, int length) throws ArgumentException {
    // True when check accepts the block, that is, returns a positive count.
    return check(arguments,pos,length,null) > 0;
  }


  /**
   * Check arguments
   */
	
  protected int check(String[] arguments, int pos, int length, String range) throws ArgumentException {

    boolean contiguous = true;

    // Without a range the whole block must fit inside args. With a range the end is clipped to
    // args.length, since the range may stop the block early anyway.
    if (range != null || pos + length <= arguments.length) {

      int end = Math.min(pos + length,arguments.length);
      int i = pos;

      try {

        // Entries after pos are read as values. One not found as a substring of range (after
        // lowercasing) ends the block early. One that looks like an option, "-" alone or "-"
        // followed by a letter, throws, while numbers such as "-5" pass.
        for (i = pos; i < end && contiguous; i++) {

          if (i > pos) {
            // Example: args {"-m","x","foo"}, range "x,y", length 3: "foo" is not in range, so the
            // loop breaks with i=2 and check returns 2.
            if (range != null && range.indexOf(arguments[i].toLowerCase()) == -1) break;
            if (arguments[i].length() > 0 && arguments[i].charAt(0) == '-' &&
                (arguments[i].length() == 1 || Character.isLetter(arguments[i].charAt(1))))
              throw new ArgumentException("Unknown option: " + arguments[i]);
          }
          // The block is broken where an unused entry is followed by a used one; once contiguous
          // turns false, the loop ends after this pass.
          contiguous = i == pos || used[i - 1] == used[i] || (used[i - 1] && !used[i]);
        }
      }
      catch (ArgumentException exc) {throw exc;}
      catch (Exception exc) {
        // Any other runtime failure is printed and counted as no match.
        exc.printStackTrace();
        return -1; // range exceeded in .length parameter also arguments[i].charAt(1)
      }
      // Returns the number of entries taken, i - pos, but only if the block stayed contiguous and
      // its last entry is still unused.
      return contiguous && !used[i - 1] ? (i - pos) : -1; // this and previous parameters in the same block
    }
    return -1; // index out of range
  }

  public String notUsed() {
    // Hands out the first unclaimed argument and marks it used, so repeated calls walk through the
    // leftovers in order, returning null once every entry is used.
    for (int i = 0; i < used.length; i++)
      if (!used[i]) {
        used[i] = true;
        return args[i];
      }
    return null;
  }

}
