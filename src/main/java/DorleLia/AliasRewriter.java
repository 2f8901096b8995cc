package DorleLia;

import java.util.List;

/**
 * Gives each select item that is neither a column nor * and has no alias a generated one, in every
 * SELECT of a statement (the sides of a UNION, the SELECT of an INSERT, EXISTS sub-selects).
 */
public class AliasRewriter
{
    private final AliasGenerator generator;
    private final List<Exception> errors;

    public AliasRewriter(AliasGenerator generator, List<Exception> errors)
    {
        this.generator = generator;
        this.errors = errors;
    }

    public void visit(SqlStatement statement, QueryContext context, RuleContext ruleContext)
    {
        try {
            new ConditionTransformer()
            {
                @Override
                protected void applyTo(SqlStatement inner) throws Exception
                {
                    if (inner instanceof SelectStatement) {
                        name(((SelectStatement) inner).getProjection());
                    }
                    super.applyTo(inner);
                }

                @Override
                protected Condition rewrite(Condition condition)
                {
                    return condition;
                }
            }.apply(new Query(statement));
        } catch (Exception e) {
            errors.add(e);
        }
    }

    private void name(Projection projection)
    {
        AliasGenerator scope = new AliasGenerator(generator, errors);
        for (ColumnSource item : projection) {
            scope.reserve(item.getName());
        }
        for (ColumnSource item : projection) {
            if (item.getAlias() == null && !(item.getExpression() instanceof ColumnReference)) {
                item.setAlias(scope.next());
            }
        }
    }
}
