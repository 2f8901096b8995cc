package DorleLia;

/**
 * Rewrites column LIKE 'text' as column = 'text' (NOT LIKE as <>) when the text has no
 * wildcard (%, _ or a [ ] set), since the two then match the same rows.
 */
public class LikeToEqualsTransformer extends ConditionTransformer
{
    @Override
    protected Condition rewrite(Condition condition)
    {
        if (!(condition instanceof Comparison)) {
            return condition;
        }
        Comparison comparison = (Comparison) condition;
        ComparisonType operator = comparison.getOperator();
        Expression pattern = comparison.getRight();
        if ((operator != ComparisonType.LIKE && operator != ComparisonType.NOT_LIKE) || !(pattern instanceof LiteralExpression)
                || !(((LiteralExpression) pattern).getValue() instanceof String)) {
            return condition;
        }
        String text = (String) ((LiteralExpression) pattern).getValue();
        if (text.contains("%") || text.contains("_") || text.contains("[")) {
            return condition;
        }
        return new Comparison(operator == ComparisonType.LIKE ? ComparisonType.EQUAL : ComparisonType.NOT_EQUAL, comparison.getLeft(), pattern);
    }
}
