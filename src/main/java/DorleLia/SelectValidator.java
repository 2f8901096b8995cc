/*
 * visit passes only SELECT statements to validate. validate flattens the FROM join tree into a
 * list of tables, left side first, then walks the WHERE and checks each column reference against
 * that list. Only the WHERE is checked, and errors are added to the shared list rather than
 * thrown, so one bad column does not stop the others from being checked.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a SELECT before its WHERE is rewritten: every column the WHERE names must belong to a
 * table of its FROM (by qualifier) and, where the table's metadata is known, exist in it.
 * Failures are added to the exceptions list.
 */
public class SelectValidator extends QueryVisitor
{
    /**
     * validate uses the store and context given to the constructor, not the ones passed to visit.
     */
    private final DataStore dataStore;
    private final ExecutionContext context;

    public SelectValidator(QueryVisitor parent, List<Exception> exceptions, DataStore dataStore, ExecutionContext context)
    {
        super(parent, exceptions);
        this.dataStore = dataStore;
        this.context = context;
    }

    @Override
    public void visit(SqlStatement statement, DataStore dataStore, ExecutionContext context) throws Exception
    {
        if (statement instanceof SelectStatement) {
            validate((SelectStatement) statement);
        }
    }

    public void validate(SelectStatement select) throws Exception
    {
        List<TableRef> tables = new ArrayList<TableRef>();
        // With no FROM the list is empty, so every WHERE column is reported.
        collectTables(select.getFrom(), tables);
        checkColumns(select.getWhere(), tables);
    }

    private void collectTables(RecordSource source, List<TableRef> tables)
    {
        if (source instanceof JoinSource) {
            collectTables(((JoinSource) source).getLeft(), tables);
            collectTables(((JoinSource) source).getRight(), tables);
        } else if (source instanceof TableRef) {
            tables.add((TableRef) source);
        }
    }

    private void checkColumns(Expression expression, List<TableRef> tables) throws Exception
    {
        // Only logical conditions, comparisons and column references are walked; columns nested in
        // other expressions, such as function arguments, are not checked.
        if (expression instanceof LogicalCondition) {
            checkColumns(((LogicalCondition) expression).getLeft(), tables);
            checkColumns(((LogicalCondition) expression).getRight(), tables);
        } else if (expression instanceof Comparison) {
            checkColumns(((Comparison) expression).getLeft(), tables);
            checkColumns(((Comparison) expression).getRight(), tables);
        } else if (expression instanceof ColumnReference) {
            checkColumn((ColumnReference) expression, tables);
        }
    }

    private void checkColumn(ColumnReference column, List<TableRef> tables) throws Exception
    {
        boolean tableFound = false;
        for (TableRef table : tables) {
            // An unqualified column is tried against every table. A qualifier must equal the
            // table's alias or its name, ignoring case.
            String qualifier = column.getQualifier();
            if (qualifier != null && !StringUtils.equalsIgnoreCase(qualifier, table.getAlias())
                    && !StringUtils.equalsIgnoreCase(qualifier, table.getTableName())) {
                continue;
            }
            tableFound = true;
            // A temporary table, or one the store does not know, has no metadata to check against,
            // so any column is accepted.
            if (TableHelper.isTemporary(table.getTableName(), context) || !dataStore.hasTable(table.getTableName())) {
                return;
            }
            // A miss in this table is not yet an error; the loop goes on, so an unqualified column
            // is accepted if any FROM table has it.
            for (ColumnMetadata meta : dataStore.getColumns(table.getCatalog(), table.getSchema(), table.getTableName())) {
                if (StringUtils.equalsIgnoreCase(meta.getName(), column.getColumnName())) {
                    return;
                }
            }
        }
        // If some table matched the qualifier, or there was no qualifier, the column itself is
        // unknown. Otherwise the qualifier names no table: t.x with FROM a gets the second
        // message.
        exceptions.add(tableFound || column.getQualifier() == null ? ErrorFactory.create(1054, "Unknown column '{0}' in 'where clause'.", column.getName())
                : ErrorFactory.create(1054, "Unknown column '{0}': no table '{1}' in the FROM clause.", column.getName(), column.getQualifier()));
    }
}
