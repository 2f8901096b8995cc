package DorleLia;

/**
 * Gives the SQL text of syntax-tree nodes and statements.
 */
public class SqlFormatter
{
    private static final SqlFormatter INSTANCE = new SqlFormatter();

    public static SqlFormatter getInstance()
    {
        return INSTANCE;
    }

    /**
     * The SQL text of a node or statement, or null for anything else.
     */
    public String format(Object value)
    {
        return value instanceof Expression || value instanceof SqlStatement ? value.toString() : null;
    }
}
