package DorleLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * The statement runner of one connection. X#TEMP tables live here in memory (INSERT INTO X#TEMP
 * adds rows, SELECT reads them in insertion order); statements on Square tables go to the API
 * through their executors; a SELECT on the table list (sys_tables) lists the #TEMP tables. A
 * tracer set on the connection is told of each statement.
 */
public class TableAccess
{
    private final ConnectionInfo connection;
    private final LinkedHashMap<String, ArrayList<Record>> tempTables = new LinkedHashMap<>();
    private final LinkedHashMap<String, ArrayList<String>> tempColumns = new LinkedHashMap<>();
    private final ArrayList<Record> published = new ArrayList<>();
    private final DataStore store = new DataStore();

    public TableAccess(ConnectionInfo connection)
    {
        this.connection = connection;
    }

    public Rows executeQuery(Query query) throws QueryException
    {
        QueryTracer tracer = connection.getTracer();
        try {
            if (tracer != null) {
                tracer.startStatement(query.getStatement(), "Execute");
            }
            Rows rows = run(query);
            if (tracer != null) {
                tracer.endStatement(null, rows);
            }
            return rows;
        } catch (Exception ex) {
            QueryException error = ExceptionWrapper.wrap(ex);
            if (tracer != null) {
                try {
                    tracer.endStatement(error, null);
                } catch (Exception ignored) {
                    // the statement's own error is the one reported
                }
            }
            throw error;
        }
    }

    private Rows run(Query query) throws Exception
    {
        SqlStatement statement = query.getStatement();
        StatementType type = query.getStatementType();
        String table = statement.getTableName();
        if (statement instanceof CompoundStatement) {
            return union((CompoundStatement)statement);
        }
        if (type == StatementType.SELECT) {
            // a join is read as the rows of its first table that meet its ON condition and the WHERE
            SelectStatement select = (SelectStatement)statement;
            SourceRewriter rewriter = new JoinFilterRewriter().withTable(select.getTable());
            if (rewriter.canRewrite(select.getFrom(), null)) {
                select.setFrom(rewriter.rewrite(select.getFrom(), null));
                Condition on = ((JoinSource)select.getFrom()).getFilter().getCondition();
                select.setWhere(ConditionBuilder.combine(Stream.of(on, select.getWhere()).filter(Objects::nonNull).toList(), LogicalOperator.And));
            }
        }
        if (StringUtils.endsWith(table, "#TEMP", true) && type == StatementType.INSERT) {
            return insertTemp((InsertQuery)statement);
        } else if (StringUtils.endsWith(table, "#TEMP", true) && type == StatementType.SELECT) {
            RowSelector selector = new RowSelector((SelectStatement)statement, tempColumns.getOrDefault(table.toLowerCase(), new ArrayList<>()).toArray(new String[0]), statement.getWhere(), ((SelectStatement)statement).getOrderBy());
            for (Record row : getTempRows(table)) {
                selector.add(row);
            }
            return selector.getRows();
        }
        if (type == StatementType.SELECT && ResultColumns.TABLES.equalsIgnoreCase(table)) {
            return toRows(new ResultSetBuilder().on(store, statement.getTable(), statement.getWhere()).createPlan());
        }
        RequestContext context = new RequestContext(connection, query);
        if (type == StatementType.SELECT) {
            return new SquareSelectRequest().execute(context);
        }
        published.clear();
        ServiceOperation operation = type == StatementType.DELETE ? new BulkDeleteRequest() : new SquareWriteRequest();
        operation.execute(context);
        published.addAll(context.getOutputRows());
        return toRows(new ArrayList<>(published));
    }

    /**
     * The rows of the left side, then those of the right side under the left side's column names;
     * without ALL a repeated row is kept once.
     */
    private Rows union(CompoundStatement union) throws Exception
    {
        Rows left = run(new Query(union.getLeft()));
        Rows right = run(new Query(union.getRight()));
        String[] names = left.getColumnNames();
        ArrayList<Record> rows = new ArrayList<>(left.getRecords());
        for (Record row : right.getRecords()) {
            Record named = new Record();
            for (int i = 0; i < names.length; i++) {
                named.set(names[i], row.get(right.getColumnNames()[i]));
            }
            rows.add(named);
        }
        if (!union.isAll()) {
            HashSet<List<String>> seen = new HashSet<>();
            rows.removeIf(row -> !seen.add(Arrays.stream(names).map(row::get).collect(Collectors.toList())));
        }
        return new Rows(names, rows);
    }

    private Rows insertTemp(InsertQuery insert) throws QueryException
    {
        String table = insert.getTableName().toLowerCase();
        Record row = new Record();
        ArrayList<String> columns = tempColumns.computeIfAbsent(table, k -> new ArrayList<>());
        for (ColumnValue column : insert.getColumns()) {
            row.set(column.getName(), column.getValue().evaluate().getObject());
            if (!columns.stream().anyMatch(column.getName()::equalsIgnoreCase)) {
                columns.add(column.getName());
            }
        }
        tempTables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        store.addTable(insert.getTableName(), IntStream.range(0, columns.size()).mapToObj(i -> new ColumnMetadata(columns.get(i), i)).toArray(ColumnMetadata[]::new));
        Record affected = new Record();
        affected.set("RowsAffected", "1");
        return toRows(List.of(affected));
    }

    /**
     * The rows of a #TEMP table in insertion order; an unknown table has none.
     */
    public List<Record> getTempRows(String table)
    {
        return tempTables.getOrDefault(table.toLowerCase(), new ArrayList<>());
    }

    /**
     * Adds result rows of the running statement (bulk writes report one row per input row).
     */
    public void publish(Vector<Record> rows)
    {
        published.addAll(rows);
    }

    /**
     * Rows over the plan's rows, with the plan's columns.
     */
    private static Rows toRows(QueryPlan plan)
    {
        String[] names = Arrays.stream(plan.getColumns()).map(ColumnMetadata::getName).toArray(String[]::new);
        ArrayList<Record> records = new ArrayList<>();
        for (Object[] values : plan.getRows()) {
            Record record = new Record();
            for (ColumnMetadata column : plan.getColumns()) {
                record.set(column.getName(), ValueConverter.asString(values[column.getIndex()], null));
            }
            records.add(record);
        }
        return new Rows(names, records);
    }

    /**
     * Rows over the records, with every name any of them holds as a column.
     */
    public static Rows toRows(List<Record> records)
    {
        ArrayList<String> names = new ArrayList<>();
        for (Record record : records) {
            for (String name : record.getKeys()) {
                if (!names.stream().anyMatch(name::equalsIgnoreCase)) {
                    names.add(name);
                }
            }
        }
        return new Rows(names.toArray(new String[0]), records);
    }
}
