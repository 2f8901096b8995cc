package DorleLia;

import java.math.BigDecimal;

/**
 * Decides which of two bounds on one column CriteriaMerger keeps, by comparing their constant
 * values.
 */
public abstract class CriteriaComparator
{
    /** Number and text values may be compared after converting the text. */
    protected boolean allowConversion;
    /** A NULL value gives NOT_COMPARABLE instead of an error. */
    protected boolean allowNulls;

    public abstract boolean supersedes(Comparison condition1, Comparison condition2, int column, LogicalOperator conjunction) throws Exception;

    /**
     * Orders two constant values. A NULL is never ordered: no bound against NULL is tighter or
     * looser than another. Values of kinds that cannot be ordered safely are NOT_COMPARABLE: text
     * against a number without conversion, and two numeric texts whose text and numeric orders
     * differ (the column's type decides which one SQL uses).
     */
    protected CompareResult compareValues(Expression value1, Expression value2, int column) throws Exception
    {
        Object a = value1.evaluate().getObject();
        Object b = value2.evaluate().getObject();
        if (a == null || b == null) {
            if (allowNulls) {
                return CompareResult.NOT_COMPARABLE;
            }
            throw ErrorFactory.create(0, "A NULL bound can't be compared.");
        }
        if (a instanceof String != b instanceof String && !allowConversion) {
            return CompareResult.NOT_COMPARABLE;
        }
        if (a instanceof String && b instanceof String && isNumber(a) && isNumber(b)
                && Integer.signum(((String) a).compareTo((String) b)) != new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()))) {
            return CompareResult.NOT_COMPARABLE;
        }
        ValueComparator comparator = new EvaluationContext().getComparator();
        Boolean equal = comparator.compare(a, b, ComparisonType.EQUAL);
        if (equal == null) {
            return CompareResult.NOT_COMPARABLE;
        }
        if (equal) {
            return CompareResult.EQUAL;
        }
        return comparator.compare(a, b, ComparisonType.BIGGER) ? CompareResult.GREATER : CompareResult.LESS;
    }

    private static boolean isNumber(Object value)
    {
        try {
            new BigDecimal(value.toString().trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
