package DorleLia;

/**
 * Value kinds of bulk request entries.
 */
public class BulkKind
{
    /** A bulk entry value whose type name is not known is written as a string. */
    public static final int DEFAULT_TYPE = ValueType.STRING;
}
