package DorleLia;

/**
 * A result whose columns can be described.
 */
public interface ResultSetInfo
{
    ColumnMetadata[] getColumns();
}
