/*
 * Holds one parsed statement, where isEmpty is true for a null statement; getInsert and getUpdate
 * cast it and throw ClassCastException when it is another kind of statement.
 */
package DorleLia;

/**
 * A compiled statement, as TableAccess.executeQuery takes it.
 */
public class Query
{
    private final SqlStatement statement;

    public Query(SqlStatement statement)
    {
        this.statement = statement;
    }

    public SqlStatement getStatement()
    {
        return statement;
    }

    public boolean isEmpty()
    {
        return statement == null;
    }

    public StatementType getStatementType()
    {
        return statement.getStatementType();
    }

    public InsertQuery getInsert()
    {
        return (InsertQuery) statement;
    }

    public UpdateQuery getUpdate()
    {
        return (UpdateQuery) statement;
    }

    @Override
    public String toString()
    {
        // An empty query prints as "null".
        return String.valueOf(statement);
    }
}
