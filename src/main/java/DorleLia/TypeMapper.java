package DorleLia;

/**
 * Names the value kind of a java.sql.Types code as ColumnUtils.toValueType reads it.
 */
public class TypeMapper
{
    /**
     * "number", "boolean", "datetime", or "string" for any other type.
     */
    public static String toTypeName(int sqlType)
    {
        int valueType = ColumnUtils.dataTypeToValueType(sqlType, ValueType.STRING);
        return valueType == ValueType.NUMBER ? "number" : valueType == ValueType.BOOLEAN ? "boolean" : valueType == ValueType.DATETIME ? "datetime" : "string";
    }
}
