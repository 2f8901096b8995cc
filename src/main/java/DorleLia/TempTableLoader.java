package DorleLia;

import java.util.List;

/**
 * Reads the rows of a #TEMP table for a request body.
 */
public class TempTableLoader
{
    /**
     * The rows of tempTable, in insertion order, as copies. The callers name the column and the
     * child table the rows are for, and whether to keep empty and repeated values; the #TEMP store
     * keeps one flat list of rows per table, so these do not change what is read.
     */
    public static Record[] load(TableAccess tableAccess, String tempTable, String parentColumn, String childTable, boolean nested, boolean keepOrder) throws Exception
    {
        List<Record> rows = tableAccess.getTempRows(tempTable);
        Record[] copies = new Record[rows.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = rows.get(i).copy();
        }
        return copies;
    }
}
