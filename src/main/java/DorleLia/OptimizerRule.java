package DorleLia;

import java.util.List;

/**
 * A rewrite rule that compile() runs over a statement when matches() says it applies; visit
 * adds its failures to errors instead of throwing them.
 */
public abstract class OptimizerRule
{
    protected final RuleType type;
    protected QueryContext context;
    protected List<Exception> errors;

    protected OptimizerRule(RuleType type, QueryContext context, List<Exception> errors)
    {
        this.type = type;
        this.context = context;
        this.errors = errors;
    }

    public RuleType getType()
    {
        return type;
    }

    protected abstract boolean matches(SqlStatement statement);

    public abstract void visit(SqlStatement statement, RuleContext ruleContext);

    /**
     * True for SELECT, INSERT, UPDATE, DELETE and UPSERT statements.
     */
    protected boolean isApplicable(SqlStatement statement)
    {
        return statement instanceof SelectStatement || statement instanceof InsertQuery
                || statement instanceof UpdateQuery || statement instanceof DeleteQuery;
    }
}
