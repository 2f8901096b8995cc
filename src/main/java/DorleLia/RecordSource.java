package DorleLia;

/**
 * An item of a FROM clause: a table or a join.
 */
public abstract class RecordSource
{
}
