package DorleLia;

public class TableHelper
{
    /**
     * True for a temporary (in-memory) table: one whose name ends in #TEMP.
     */
    public static boolean isTemporary(String tableName, ExecutionContext context)
    {
        return tableName != null && tableName.toUpperCase().endsWith("#TEMP");
    }
}
