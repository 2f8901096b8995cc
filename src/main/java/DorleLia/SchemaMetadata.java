/*
 * getInstance parses the resource once and caches the result for every later caller. The
 * constructor reads the resource line by line and keeps the most recent table, operation and
 * column as cursors, so each column line and property line attaches to the header above it.
 * getTable and getOperation look names up by lower-case key and turn a miss into an error.
 */
package DorleLia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.JDBCType;
import java.util.Hashtable;

/**
 * The Square schema read from the resource square-schema.txt: the tables and the named operations,
 * their columns and attributes. Keys are lower-case names.
 */
public class SchemaMetadata
{
    /**
     * This is set only after a successful parse, so a failed load leaves it null and the next call
     * tries again.
     */
    private static SchemaMetadata instance;

    private final Hashtable<String, TableMetadata> tables = new Hashtable<>();
    private final Hashtable<String, OperationMetadata> operations = new Hashtable<>();

    public static synchronized SchemaMetadata getInstance() throws QueryException
    {
        if (instance == null) {
            // A missing resource gives a null stream, and the reader then throws
            // NullPointerException. That exception, like any other runtime parse error, is caught
            // below and wrapped as a QueryException.
            try (InputStream in = SchemaMetadata.class.getResourceAsStream("/square-schema.txt")) {
                instance = new SchemaMetadata(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException ex) {
                throw new QueryException(0, "The schema could not be read: " + ex.getMessage(), ex);
            }
        }
        return instance;
    }

    private SchemaMetadata(BufferedReader reader) throws IOException
    {
        TableMetadata table = null;
        OperationMetadata operation = null;
        ColumnMetadata column = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            String[] words = line.split("\\s+");
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            } else if (words[0].equals("table")) {
                table = new TableMetadata(words[1]);
                tables.put(words[1].toLowerCase(), table);
                operation = null;
                column = null;
            } else if (words[0].equals("operation")) {
                operation = new OperationMetadata(words[1]);
                operations.put(words[1].toLowerCase(), operation);
                table = null;
                column = null;
            } else if (words[0].equals("column")) {
                // The third word must be a JDBCType constant name such as VARCHAR; any other name
                // throws IllegalArgumentException, which the loader wraps.
                int type = JDBCType.valueOf(words[2]).getVendorTypeNumber();
                // Padding the line with spaces lets a flag match as a whole word even at the end
                // of the line: "column Id VARCHAR key" contains " key ".
                String flags = " " + line + " ";
                if (operation != null) {
                    // The column's index is the operation's column count before it is added.
                    column = new OperationColumn(words[1], operation.getColumnCount(), type, flags.contains(" output ") ? OperationColumn.OUTPUT : OperationColumn.INPUT);
                    operation.addColumn((OperationColumn)column);
                } else {
                    // Table columns are indexed the same way, by the table's size before the add.
                    column = new ColumnMetadata(words[1], table.size(), type, flags.contains(" key "), flags.contains(" readonly "));
                    table.addColumn(column);
                }
            } else {
                // Any other line is key=value, split at the first '='. It goes to the latest
                // column, or, with no column yet, to the table's config.
                int at = line.indexOf('=');
                if (column != null) {
                    column.setProperty(line.substring(0, at), line.substring(at + 1));
                } else {
                    table.getConfig().setProperty(line.substring(0, at), line.substring(at + 1));
                }
            }
        }
    }

    /**
     * This is the cached map itself, so changes made through it affect every caller.
     */
    public Hashtable<String, TableMetadata> getTableDefinitions()
    {
        return tables;
    }

    /**
     * The table of that name (case-insensitive); an unknown table is an error.
     */
    public TableMetadata getTable(String name) throws QueryException
    {
        // Keys were stored lower-cased, which makes the lookup case-insensitive.
        TableMetadata table = tables.get(StringUtils.toLowerCase(name));
        if (table == null) {
            throw ErrorFactory.create(393217, "Table '{0}' does not exist.", name);
        }
        return table;
    }

    /**
     * The operation of that name (case-insensitive); an unknown operation is an error.
     */
    public OperationMetadata getOperation(String name) throws QueryException
    {
        OperationMetadata operation = operations.get(StringUtils.toLowerCase(name));
        if (operation == null) {
            throw ErrorFactory.create(327682, "Operation '{0}' is not supported.", name);
        }
        return operation;
    }
}
