/*
 * Parses one configuration line of the form name[subscript] = value into a name, an optional
 * subscript and a value, then converts the value on request. The constructor does all parsing
 * once. The getters only read the stored fields, and the typed getters throw EngineException code
 * 202 when the text does not fit.
 */
package DorleLia;

public class ParamLine {
  private String name = "";
  private String value = "";
  private boolean valueless = false;
  /**
   * Parsed subscript, held at -1 until subscriptIndex succeeds.
   */
  private int cachedInt = -1;
  private String subscript = "";

  public ParamLine(String ln) {
    this(ln, false);
  }

  public ParamLine(String ln, boolean decodeEscapes) {
    // Null or empty input leaves an empty name and value, with valueless false.
    if ((ln == null) || (ln.length() == 0)) {
      return;
    }

    int di = ln.indexOf("=");

    // Without '=', the whole trimmed line is the name and isValueless reports true.
    if (di == -1) {
      valueless = true;
      name = ln.trim();
    } else {
      name = ln.substring(0, di).trim();

      // A line ending in '=' leaves the value empty.
      if (di < (ln.length() - 1)) {
        value = ln.substring(di + 1).trim();
      }

      // Only a leading quote triggers unquoting, and the closing quote is dropped only when
      // present, so an unterminated quoted abc gives abc and a lone quote gives an empty value.
      if (value.startsWith("\"")) {
        int lp = value.length();

        if ((lp > 1) && (value.charAt(lp - 1) == '"')) {
          lp--;
        }

        value = value.substring(1, lp);

        // With decodeEscapes set, \r, \n and \t are decoded and any other escaped character is kept as is,
        // e.g. \" gives ". A trailing lone backslash stays.
        if (decodeEscapes) {
          StringBuffer ga = new StringBuffer();

          for (int i = 0; i < value.length(); i++) {
            if ((value.charAt(i) == '\\') && ((i + 1) < value.length())) {
              i++;

              if (value.charAt(i) == 'r') {
                ga.append('\r');
              } else if (value.charAt(i) == 'n') {
                ga.append('\n');
              } else if (value.charAt(i) == 't') {
                ga.append('\t');
              } else {
                ga.append(value.charAt(i));
              }
            } else {
              ga.append(value.charAt(i));
            }
          }

          value = ga.toString();
        }
      }
    }

    // The subscript is cut out of the name and any text after ']' is kept, e.g. Color[2] gives
    // name Color and subscript 2, a[1]b gives name ab, and an unclosed bracket takes the rest of
    // the name as the subscript.
    int ix = name.indexOf("[");

    if (ix != -1) {
      int ei = name.indexOf("]", ix);

      if (ei < 0) {
        ei = name.length();
      }

      if (ei != ix) {
        subscript = name.substring(ix + 1, ei).trim();
      }

      name = name.substring(0, ix) + ((ei == name.length()) ? "" : name
          .substring(ei + 1));
    }
  }

  public int subscriptIndex() {
    // A subscript that does not parse leaves cachedInt at -1, so -1 is returned and parsing is
    // tried again on each call.
    if (cachedInt < 0) {
      try {
        cachedInt = Integer.parseInt(subscript);
      } catch (Exception e) {
      }
      ;
    }

    return cachedInt;
  }

  public String getSubscript() {
    return subscript;
  }

  public boolean isValueless() {
    return valueless;
  }

  public boolean nameEquals(String s) {
    return CoreUtils.namesEqual(name, s);
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getText() {
    return value;
  }

  /**
   * Matching is case-insensitive after trimming: 1, yes and true give true; 0, no and false give
   * false.
   */
  public boolean getBoolean() throws EngineException {
    String lower = value.toLowerCase().trim();

    if (lower.equals("1") || lower.equals("yes") || lower.equals("true")) {
      return true;
    }

    if (lower.equals("0") || lower.equals("no") || lower.equals("false")) {
      return false;
    }

    throw new EngineException(202,
        "Error parsing boolean value \"" + name + "\": [" + value + "]");
  }

  /**
   * Tries the boolean words as 1 and 0 first, then a 0x-prefixed hex number narrowed to int, then
   * a decimal integer.
   */
  public int getInt() throws EngineException {
    String lower = value.toLowerCase().trim();

    if (lower.equals("1") || lower.equals("yes") || lower.equals("true")) {
      return 1;
    }

    if (lower.equals("0") || lower.equals("no") || lower.equals("false")) {
      return 0;
    }

    try {
      if (lower.startsWith("0x")) {
        return (int) CoreUtils.parseHex(lower.substring(2));
      }

      return Integer.parseInt(lower);
    } catch (Exception e) {
    }
    ;

    throw new EngineException(202,
        "Error parsing integer value \"" + name + "\": [" + value + "]");
  }

  /**
   * Unlike getInt, boolean words are rejected; only 0x-prefixed hex or decimal text is accepted.
   */
  public long getLong() throws EngineException {
    String lower = value.toLowerCase().trim();

    try {
      if (lower.startsWith("0x")) {
        return CoreUtils.parseHexLong(lower.substring(2));
      }

      return Long.parseLong(lower);
    } catch (Exception e) {
    }
    ;

    throw new EngineException(202,
        "Error parsing long value \"" + name + "\": [" + value + "]");
  }
}
