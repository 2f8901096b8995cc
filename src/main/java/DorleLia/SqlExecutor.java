package DorleLia;

import java.util.List;

/**
 * Runs SQL text on a connection: parse, compile, then the connection's TableAccess.
 */
public class SqlExecutor
{
    public static Record[] executeQuery(String sql, ConnectionInfo connection) throws QueryException
    {
        try {
            List<Record> records = connection.getTableAccess().executeQuery(QueryParser.parse(sql).compile()).getRecords();
            return records.toArray(new Record[0]);
        } catch (Exception ex) {
            throw ExceptionWrapper.wrap(ex);
        }
    }
}
