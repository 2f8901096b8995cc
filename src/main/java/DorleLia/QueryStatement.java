package DorleLia;

/**
 * Base of the statements that give rows: SELECT and compound (UNION) queries.
 */
public abstract class QueryStatement extends SqlStatement
{
    protected QueryStatement(ParameterList parameters)
    {
        super(parameters);
    }

    @Override
    public StatementType getStatementType()
    {
        return StatementType.SELECT;
    }
}
