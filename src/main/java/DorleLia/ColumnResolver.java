package DorleLia;

/**
 * Hook that maps a column value to its metadata, with the parser as context.
 */
public abstract class ColumnResolver {
  public abstract ColumnMetadata resolve(TableRef qp, ColumnValue cv)
      throws Exception;
}
