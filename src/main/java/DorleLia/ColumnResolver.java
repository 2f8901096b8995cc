package DorleLia;

/**
 * Hook that maps a column value to its metadata, with the table as context.
 */
public abstract class ColumnResolver {
  public abstract ColumnMetadata resolve(TableRef table, ColumnValue cv)
      throws Exception;
}
