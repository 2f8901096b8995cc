package DorleLia;

import java.math.BigDecimal;
import java.util.Date;
import java.time.temporal.Temporal;

/**
 * The value of an evaluated expression: a Java object (String, BigDecimal, Boolean, a date or
 * null for SQL NULL) and its kind.
 */
public class SqlValue
{
    public enum Kind
    {
        NULL, STRING, NUMBER, BOOLEAN, DATETIME, OTHER
    }

    private final Object value;

    public SqlValue(Object value)
    {
        this.value = value;
    }

    public Object getObject()
    {
        return value;
    }

    public Kind getKind()
    {
        if (value == null) {
            return Kind.NULL;
        }
        if (value instanceof String) {
            return Kind.STRING;
        }
        if (value instanceof Number) {
            return Kind.NUMBER;
        }
        if (value instanceof Boolean) {
            return Kind.BOOLEAN;
        }
        return value instanceof Date || value instanceof Temporal ? Kind.DATETIME : Kind.OTHER;
    }

    public boolean isNull()
    {
        return value == null;
    }

    public String asString(String ifNull)
    {
        return ValueConverter.asString(value, ifNull);
    }

    /**
     * The value as an int, or ifInvalid when it is NULL or not a number.
     */
    public int toInt(int ifInvalid)
    {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? ifInvalid : new BigDecimal(value.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return ifInvalid;
        }
    }
}
