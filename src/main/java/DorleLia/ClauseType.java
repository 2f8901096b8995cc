package DorleLia;

/**
 * The clause of a query a part left for local evaluation came from.
 */
public enum ClauseType
{
    Where, OrderBy, Limit
}
