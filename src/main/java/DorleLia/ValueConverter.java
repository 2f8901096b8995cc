package DorleLia;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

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

    /**
     * Text of a column of that java.sql.Types code as the value it compares as: a number, a
     * boolean, a date-time (Instant) or a date; the text itself when it does not read back as
     * the same text.
     */
    public static Object fromText(String text, int sqlType)
    {
        Object value = text;
        try {
            switch (ColumnUtils.dataTypeToValueType(sqlType, ValueType.STRING)) {
                case ValueType.NUMBER: value = new BigDecimal(text); break;
                case ValueType.BOOLEAN: value = Boolean.valueOf(text); break;
                case ValueType.DATETIME: value = text.contains("T") ? Instant.parse(text) : LocalDate.parse(text); break;
                default: break;
            }
        } catch (RuntimeException e) {
            return text;
        }
        return text != null && text.equals(asString(value, null)) ? value : text;
    }
}
