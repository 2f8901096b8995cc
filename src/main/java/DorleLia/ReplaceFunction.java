/*
 * SQL REPLACE over three string arguments, substituting the search text in the source through
 * StringUtils.replace, e.g. REPLACE('a-b', '-', '+') gives a+b.
 */
package DorleLia;

public class ReplaceFunction extends SqlFunction {
  public ReplaceFunction() {
    super("REPLACE", java.sql.Types.VARCHAR, 3, 3);
  }

  @Override
  public Object evaluate(EvaluationContext cb, Object[] params)
      throws Exception {
    checkArguments(params);

    if (isNull(params[0]) || isNull(params[1]) || isNull(params[2])) {
      return null;
    }

    String b = ValueConverter.asString(params[0], null);

    // An empty source gives null, not an empty string.
    if (StringUtils.isEmpty(b)) {
      return null;
    }

    String sfs = ValueConverter.asString(params[1], null);

    // An empty search text returns the replacement itself, e.g. REPLACE('abc', '', 'x') gives x.
    if (StringUtils.isEmpty(sfs)) {
      return ValueConverter.asString(params[2], null);
    }

    return StringUtils.replace(b, sfs, ValueConverter.asString(params[2], null));
  }
}
