package DorleLia;

/**
 * Base of the condition rewrites: applies rewrite() bottom-up to every condition of a statement
 * (WHERE, JOIN ... ON, the sides of a UNION, the SELECT of an INSERT and EXISTS sub-selects).
 */
public abstract class ConditionTransformer
{
    public void apply(Query query) throws Exception
    {
        applyTo(query.getStatement());
    }

    protected void applyTo(SqlStatement statement) throws Exception
    {
        if (statement instanceof CompoundStatement) {
            applyTo(((CompoundStatement) statement).getLeft());
            applyTo(((CompoundStatement) statement).getRight());
        }
        if (statement instanceof InsertQuery && ((InsertQuery) statement).getSelect() != null) {
            applyTo(((InsertQuery) statement).getSelect());
        }
        if (statement instanceof SelectStatement) {
            applyTo(((SelectStatement) statement).getFrom());
        }
        statement.setWhere(transform(statement.getWhere()));
    }

    private void applyTo(RecordSource source) throws Exception
    {
        if (source instanceof JoinSource) {
            JoinSource join = (JoinSource) source;
            applyTo(join.getLeft());
            applyTo(join.getRight());
            join.setCondition(transform(join.getCondition()));
        }
    }

    protected Condition transform(Condition condition) throws Exception
    {
        if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            logical.setLeft(transform(logical.getLeft()));
            logical.setRight(transform(logical.getRight()));
        } else if (condition instanceof ExistsCondition) {
            applyTo(((ExistsCondition) condition).getQuery());
        }
        return condition == null ? null : rewrite(condition);
    }

    /**
     * The replacement of one condition whose parts are already rewritten (or the condition itself).
     */
    protected abstract Condition rewrite(Condition condition) throws Exception;
}
