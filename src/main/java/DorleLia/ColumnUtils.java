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

    public static TableMetadata loadTableMetadata(RequestContext context, String tableName) throws QueryException
    {
        return SchemaMetadata.getInstance().getTable(tableName);
    }

    /**
     * The columns of a named operation (stored procedure) such as CreateOrder.
     */
    public static OperationMetadata getOperation(RequestContext context, String operationName) throws QueryException
    {
        return SchemaMetadata.getInstance().getOperation(operationName);
    }

    /**
     * The table's attributes; an unknown table is an error when required, else gives null.
     */
    public static TableConfig loadTableConfig(ConnectionInfo connection, String tableName, boolean required) throws QueryException
    {
        if (required) {
            return SchemaMetadata.getInstance().getTable(tableName).getConfig();
        }
        TableMetadata table = SchemaMetadata.getInstance().getTableDefinitions().get(String.valueOf(StringUtils.toLowerCase(tableName)));
        return table == null ? null : table.getConfig();
    }

    /**
     * The value the condition compares the column with by =, under AND only; null when none.
     */
    public static String getCriteriaValue(Condition condition, String column) throws QueryException
    {
        if (condition instanceof LogicalCondition && ((LogicalCondition)condition).getOperator() == LogicalOperator.And) {
            String left = getCriteriaValue(((LogicalCondition)condition).getLeft(), column);
            return left != null ? left : getCriteriaValue(((LogicalCondition)condition).getRight(), column);
        }
        if (condition instanceof Comparison && ((Comparison)condition).getOperator() == ComparisonType.EQUAL) {
            Comparison comparison = (Comparison)condition;
            for (Expression[] sides : new Expression[][]{{comparison.getLeft(), comparison.getRight()}, {comparison.getRight(), comparison.getLeft()}}) {
                if (sides[0] instanceof ColumnReference && ((ColumnReference)sides[0]).getColumnName().equalsIgnoreCase(column) && sides[1].isConstant()) {
                    return sides[1].evaluate().asString(null);
                }
            }
        }
        return null;
    }

    /**
     * Doubles the quotes of a value put inside '...'.
     */
    public static String escapeSql(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * The value as the body writes it for the type name: a boolean type in "word" format becomes
     * true or false; other values pass unchanged.
     */
    public static String convertValue(String value, String typeName, String format)
    {
        if (value != null && "boolean".equalsIgnoreCase(typeName) && "word".equalsIgnoreCase(format)) {
            return StringUtils.booleanToString(StringUtils.toBoolean(value, false));
        }
        return value;
    }

    /**
     * Registers a column that holds raw JSON at xpath plus its attribute value: the path goes to
     * settings under xpathsKey and the column name under namesKey.
     */
    public static void applyAggregate(ColumnMetadata column, Record settings, String attribute, String xpathsKey, String namesKey, String xpath)
    {
        if (!StringUtils.isEmpty(column.getProperty(attribute))) {
            settings.add(xpathsKey, StringUtils.normalizePath(xpath + "/" + column.getProperty(attribute), true, "/"));
            settings.add(namesKey, column.getName());
        }
    }

    /**
     * Publishes result rows as the rows the running statement returns.
     */
    public static void populate(Object target, TableAccess tableAccess, java.util.Vector<Record> rows)
    {
        tableAccess.publish(rows);
    }
}
