package DorleLia;

/**
 * Reports what a statement did as an output row.
 */
public class OperationResults
{
    /**
     * Commits one output row carrying the number of rows the statement changed.
     */
    public static void setAffected(RequestContext context, int count)
    {
        context.setOutputValue("RowsAffected", String.valueOf(count));
        context.commitRow();
    }
}
