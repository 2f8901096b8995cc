package DorleLia;

/**
 * How much of a query the data source serves itself.
 */
public enum PushLevel
{
    Full, Partial, None
}
