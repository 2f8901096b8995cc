package DorleLia;

import java.util.List;

/**
 * A pass over a statement with the table metadata at hand; visitors made by another pass name it
 * as their parent and share its exceptions list.
 */
public abstract class QueryVisitor
{
    protected final QueryVisitor parent;
    protected List<Exception> exceptions;

    protected QueryVisitor(QueryVisitor parent, List<Exception> exceptions)
    {
        this.parent = parent;
        this.exceptions = exceptions;
    }

    public abstract void visit(SqlStatement statement, DataStore dataStore, ExecutionContext context) throws Exception;
}
