package DorleLia;

/**
 * Base node of the syntax tree. toString() gives the node's SQL text.
 */
public abstract class Expression
{
    /**
     * True for a node whose value does not depend on a row.
     */
    public boolean isConstant()
    {
        return false;
    }

    /**
     * The node's value without a row; only constants have one.
     */
    public SqlValue evaluate() throws QueryException
    {
        throw ErrorFactory.create(0, "'{0}' has no value outside a row.", this);
    }
}
