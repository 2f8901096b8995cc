/*
 * Holds one constant value; evaluate wraps it in an SqlValue and toString writes it back as SQL
 * literal text.
 */
package DorleLia;

import java.math.BigDecimal;

/**
 * A constant: a string, a number (BigDecimal), TRUE/FALSE or NULL (a null value).
 */
public class LiteralExpression extends Expression
{
    private final Object value;

    public LiteralExpression(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public boolean isConstant()
    {
        return true;
    }

    @Override
    public SqlValue evaluate()
    {
        return new SqlValue(value);
    }

    @Override
    public String toString()
    {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof String) {
            // Single quotes are doubled inside the literal, so it's prints as 'it''s'.
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        // toPlainString avoids exponent notation, so 1E+3 prints as 1000.
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }
}
