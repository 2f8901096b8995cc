package DorleLia;

/**
 * Rewrites a IS [NOT] DISTINCT FROM b into comparisons that never give unknown, so the result
 * also holds under NOT:
 * a IS DISTINCT FROM b: (a <> b AND a IS NOT NULL AND b IS NOT NULL) OR (a IS NULL AND b IS NOT
 * NULL) OR (a IS NOT NULL AND b IS NULL);
 * a IS NOT DISTINCT FROM b: (a = b AND a IS NOT NULL AND b IS NOT NULL) OR (a IS NULL AND b IS NULL).
 * Against a NULL literal they are a IS NOT NULL and a IS NULL.
 */
public class DistinctFromRewriter extends ConditionTransformer
{
    public void rewrite(Query query) throws Exception
    {
        apply(query);
    }

    @Override
    protected Condition rewrite(Condition condition)
    {
        if (!(condition instanceof Comparison)) {
            return condition;
        }
        Comparison comparison = (Comparison) condition;
        boolean distinct = comparison.getOperator() == ComparisonType.DISTINCT_FROM;
        if (!distinct && comparison.getOperator() != ComparisonType.NOT_DISTINCT_FROM) {
            return condition;
        }
        Expression a = comparison.getLeft();
        Expression b = comparison.getRight();
        if (isNullLiteral(a) || isNullLiteral(b)) {
            Expression other = isNullLiteral(b) ? a : b;
            return new Comparison(distinct ? ComparisonType.IS_NOT_NULL : ComparisonType.IS_NULL, other, null);
        }
        Condition bothSet = and(new Comparison(distinct ? ComparisonType.NOT_EQUAL : ComparisonType.EQUAL, a, b),
                and(new Comparison(ComparisonType.IS_NOT_NULL, a, null), new Comparison(ComparisonType.IS_NOT_NULL, b, null)));
        if (!distinct) {
            return or(bothSet, and(new Comparison(ComparisonType.IS_NULL, a, null), new Comparison(ComparisonType.IS_NULL, b, null)));
        }
        Condition onlyB = and(new Comparison(ComparisonType.IS_NULL, a, null), new Comparison(ComparisonType.IS_NOT_NULL, b, null));
        Condition onlyA = and(new Comparison(ComparisonType.IS_NOT_NULL, a, null), new Comparison(ComparisonType.IS_NULL, b, null));
        return or(or(bothSet, onlyB), onlyA);
    }

    private static boolean isNullLiteral(Expression e)
    {
        return e instanceof LiteralExpression && ((LiteralExpression) e).getValue() == null;
    }

    private static Condition and(Condition a, Condition b)
    {
        return new LogicalCondition(LogicalOperator.And, a, b);
    }

    private static Condition or(Condition a, Condition b)
    {
        return new LogicalCondition(LogicalOperator.Or, a, b);
    }
}
