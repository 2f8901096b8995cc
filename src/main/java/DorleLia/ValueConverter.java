package DorleLia;

import java.math.BigDecimal;

/**
 * Converts SQL values between types.
 */
public class ValueConverter
{
    /**
     * The value as text (numbers in plain form), or ifNull for null.
     */
    public static String asString(Object value, String ifNull)
    {
        if (value == null) {
            return ifNull;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }
}
