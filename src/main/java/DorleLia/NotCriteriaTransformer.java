package DorleLia;

/**
 * Pushes NOT down to the comparisons: NOT (a AND b) becomes NOT a OR NOT b (and the other way),
 * NOT NOT a becomes a, and NOT of a comparison becomes the comparison with the opposite
 * operator (= and <>, < and >=, LIKE and NOT LIKE, IN and NOT IN, IS NULL and IS NOT NULL, IS
 * DISTINCT FROM and IS NOT DISTINCT FROM). Each step keeps the result under three-valued logic;
 * NOT EXISTS stays as it is.
 */
public class NotCriteriaTransformer extends ConditionTransformer
{
    @Override
    protected Condition rewrite(Condition condition)
    {
        if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalOperator.Not) {
            return negate(((LogicalCondition) condition).getLeft());
        }
        return condition;
    }

    /**
     * NOT of a condition whose own NOTs are already pushed down.
     */
    private Condition negate(Condition condition)
    {
        if (condition instanceof Comparison) {
            Comparison comparison = (Comparison) condition;
            return new Comparison(comparison.getOperator().negate(), comparison.getLeft(), comparison.getRight());
        }
        if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            switch (logical.getOperator()) {
                case Not:
                    return logical.getLeft();
                case And:
                    return new LogicalCondition(LogicalOperator.Or, negate(logical.getLeft()), negate(logical.getRight()));
                case Or:
                    return new LogicalCondition(LogicalOperator.And, negate(logical.getLeft()), negate(logical.getRight()));
                default:
                    break;
            }
        }
        return new LogicalCondition(LogicalOperator.Not, condition, null);
    }
}
