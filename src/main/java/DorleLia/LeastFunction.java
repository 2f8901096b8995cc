/*
 * SQL LEAST: returns the smallest argument as ranked by the evaluation context's comparator, or
 * null when any argument is null.
 */
package DorleLia;

public class LeastFunction extends SqlFunction {
  public LeastFunction() {
    super("LEAST", -99, 1, -1);
  }

  @Override
  public Object evaluate(EvaluationContext cb, Object[] params)
      throws Exception {
    checkArguments(params);

    // A single argument comes back unchanged, even when null.
    if (params.length == 1) {
      return params[0];
    }

    Object r = params[0];

    if (r == null) {
      return null;
    }

    ValueComparator comparator = cb.getComparator();

    for (int i = 1; i < params.length; i++) {
      Object p = params[i];

      if (isNull(p)) {
        return null;
      }

      // A null comparison result keeps the current minimum; e.g. LEAST(5, 3, 7) moves r from 5 to
      // 3 and keeps 3 against 7.
      Object cr = comparator.compare(p, r, ComparisonType.SMALLER);

      if ((cr != null) && ((Boolean) cr).booleanValue()) {
        r = p;
      }
    }

    return r;
  }
}
