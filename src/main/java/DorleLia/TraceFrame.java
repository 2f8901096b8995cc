package DorleLia;

/**
 * One open operation of a trace: its statement, description and ordinal, and the frame it is
 * nested in.
 */
public class TraceFrame
{
    private final TraceFrame parent;
    private final SqlStatement statement;
    private final String description;
    private final int ordinal;

    public TraceFrame(SqlStatement statement, String description, int ordinal)
    {
        this(null, statement, description, ordinal);
    }

    private TraceFrame(TraceFrame parent, SqlStatement statement, String description, int ordinal)
    {
        this.parent = parent;
        this.statement = statement;
        this.description = description;
        this.ordinal = ordinal;
    }

    /**
     * A frame nested in this one.
     */
    public TraceFrame push(SqlStatement statement, String description, int ordinal)
    {
        return new TraceFrame(this, statement, description, ordinal);
    }

    public TraceFrame getParent()
    {
        return parent;
    }

    public int getOrdinal()
    {
        return ordinal;
    }
}
