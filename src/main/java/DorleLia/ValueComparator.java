/*
 * Checks the operands' runtime types in a fixed order to pick one comparison rule: numbers first,
 * then dates, then booleans, then text. A number or date on either side is enough to choose that
 * rule for both. order reduces the pair to a sign, or to null for an unknown. compare then maps
 * that sign onto the operator.
 */
package DorleLia;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.temporal.Temporal;
import java.util.Date;

/**
 * Compares two SQL values under an operator, with SQL's unknown: the result is null when a side
 * is null. Numbers compare by value (numeric text converts), dates as date-times (date text
 * converts), booleans as booleans; other values, and values that do not convert, as text.
 */
public class ValueComparator
{
    public Boolean compare(Object a, Object b, ComparisonType op) throws QueryException
    {
        // A null order means one operand was null, so every operator gives unknown rather than
        // false.
        Integer order = order(a, b);
        if (order == null) {
            return null;
        }
        switch (op) {
            case EQUAL: return order == 0;
            case NOT_EQUAL: return order != 0;
            case SMALLER: return order < 0;
            case SMALLER_EQUAL: return order <= 0;
            case BIGGER: return order > 0;
            case BIGGER_EQUAL: return order >= 0;
            // Any other ComparisonType constant is rejected with code 0.
            default: throw ErrorFactory.create(0, "The operator {0} does not compare two values.", op);
        }
    }

    private Integer order(Object a, Object b)
    {
        if (a == null || b == null) {
            return null;
        }
        // Both sides go through BigDecimal, whose compareTo ignores scale, so 5 against "5.0"
        // gives 0 and EQUAL is true; 5 against "abc" falls back to text.
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            return x == null || y == null ? asText(a, b) : x.compareTo(y);
        }
        if (isDate(a) || isDate(b)) {
            // Any failure converting either side is caught here, and the pair compares as text
            // instead.
            try {
                DateFormatter formatter = DateFormatter.getInstance();
                LocalDateTime x = DateTimeConverter.toDateTime(a, formatter);
                return x.compareTo(DateTimeConverter.toDateTime(b, formatter));
            } catch (Exception e) {
                return asText(a, b);
            }
        }
        // Reached only when neither side is a number or date; "TRUE" against Boolean.TRUE reads
        // case-insensitively as true, so the two are equal.
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBoolean(a);
            Boolean y = toBoolean(b);
            return x == null || y == null ? asText(a, b) : x.compareTo(y);
        }
        return asText(a, b);
    }

    private static int asText(Object a, Object b)
    {
        return a.toString().compareTo(b.toString());
    }

    private static boolean isDate(Object v)
    {
        return v instanceof Date || v instanceof Temporal;
    }

    private static BigDecimal toNumber(Object v)
    {
        // Booleans stay out of the numeric rule, so 1 against true compares as the text "1"
        // against "true" and comes out smaller.
        if (v instanceof Boolean) {
            return null;
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean toBoolean(Object v)
    {
        String s = v.toString().trim();
        if (s.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        return s.equalsIgnoreCase("false") ? Boolean.FALSE : null;
    }
}
