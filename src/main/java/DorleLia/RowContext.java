package DorleLia;

/**
 * The context a source row is read in for a bulk body; the #TEMP rows need none, so callers pass
 * null.
 */
public class RowContext
{
}
