package DorleLia;

/**
 * How much of a query the API serves: all of it, or part, the rest being applied locally.
 */
public enum SupportLevel
{
    Full, Partial
}
