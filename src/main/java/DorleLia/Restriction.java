package DorleLia;

/**
 * How the API serves a filter on one column: Ultimate (fully, any value), or RestrictedIn (an IN
 * list of at most limit values per request).
 */
public class Restriction
{
    public enum Kind
    {
        RestrictedIn, Ultimate
    }

    private final Kind kind;
    private final int limit;

    public Restriction(Kind kind, int limit)
    {
        this.kind = kind;
        this.limit = limit;
    }

    public Kind getKind()
    {
        return kind;
    }

    /**
     * The most IN values per request; -1 for no limit.
     */
    public int getLimit()
    {
        return limit;
    }
}
