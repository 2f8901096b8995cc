package DorleLia;

/**
 * Base of the predicates: Comparison, LogicalCondition and ExistsCondition.
 */
public abstract class Condition extends Expression
{
    /**
     * The condition's SQL text; for EXISTS, the text of its sub-select.
     */
    public String getCondition()
    {
        return toString();
    }
}
