/*
 * Represents a UNION of two statements, remembering whether duplicates are kept (ALL), and renders
 * both sides back to SQL with the matching keyword.
 */
package DorleLia;

/**
 * left UNION [ALL] right.
 */
public class CompoundStatement extends QueryStatement
{
    private final SqlStatement left;
    private final SqlStatement right;
    private final boolean all;

    public CompoundStatement(ParameterList parameters, SqlStatement left, SqlStatement right, boolean all)
    {
        super(parameters);
        this.left = left;
        this.right = right;
        this.all = all;
    }

    public SqlStatement getLeft()
    {
        return left;
    }

    public SqlStatement getRight()
    {
        return right;
    }

    public boolean isAll()
    {
        return all;
    }

    @Override
    public TableRef getTable()
    {
        // The compound reports its left side's table; a nested compound on the left resolves
        // further left in the same way.
        return left.getTable();
    }

    @Override
    public String toString()
    {
        return left + (all ? " UNION ALL " : " UNION ") + right;
    }
}
