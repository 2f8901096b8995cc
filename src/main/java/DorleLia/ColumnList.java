package DorleLia;

import java.util.ArrayList;

/**
 * The columns of an INSERT or the SET list of an UPDATE.
 */
public class ColumnList<T> extends ArrayList<T>
{
}
