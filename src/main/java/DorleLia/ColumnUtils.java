package DorleLia;

import java.sql.Types;

/**
 * Column helpers of the connector: value kinds of columns and types.
 */
public class ColumnUtils
{
    /**
     * The ValueType a java.sql.Types code is written as, or dflt for other types.
     */
    public static int dataTypeToValueType(int sqlType, int dflt)
    {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
                return ValueType.STRING;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
            case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
                return ValueType.NUMBER;
            case Types.BIT: case Types.BOOLEAN:
                return ValueType.BOOLEAN;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return ValueType.DATETIME;
            default:
                return dflt;
        }
    }

    /**
     * The ValueType of a type name (string, number, boolean, datetime, aggregate; case ignored),
     * or dflt for another name.
     */
    public static int toValueType(String typeName, int dflt)
    {
        switch (StringUtils.defaultIfEmpty(StringUtils.toLowerCase(typeName), "")) {
            case "string": return ValueType.STRING;
            case "number": return ValueType.NUMBER;
            case "boolean": return ValueType.BOOLEAN;
            case "datetime": return ValueType.DATETIME;
            case "aggregate": return ValueType.AGGREGATE;
            default: return dflt;
        }
    }
}
