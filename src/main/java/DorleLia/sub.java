package DorleLia;

/**
 * The statement kinds that key the endpoint table, as StatementType constants.
 */
public interface sub
{
    StatementType SELECT = StatementType.SELECT;
    StatementType INSERT = StatementType.INSERT;
    StatementType UPDATE = StatementType.UPDATE;
    StatementType DELETE = StatementType.DELETE;
}
