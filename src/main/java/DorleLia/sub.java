package DorleLia;

/**
 * The statement kinds EndpointRegistry is keyed by, under the short name its table uses.
 */
public interface sub {
    StatementType SELECT = StatementType.SELECT;
    StatementType INSERT = StatementType.INSERT;
    StatementType UPDATE = StatementType.UPDATE;
    StatementType DELETE = StatementType.DELETE;
}
