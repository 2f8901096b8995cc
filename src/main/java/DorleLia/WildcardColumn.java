/*
 * Stores the wildcard as a ColumnReference to the column "*", and getQualifier reads the qualifier
 * back from it.
 */
package DorleLia;

/**
 * * or qualifier.* in a select list.
 */
public class WildcardColumn extends ColumnSource
{
    public WildcardColumn(String qualifier)
    {
        super(new ColumnReference(qualifier, "*"), null);
    }

    public String getQualifier()
    {
        return ((ColumnReference) getExpression()).getQualifier();
    }
}
