/*
 * Checks the SQL layer from parsing through compilation to execution on connection temp tables.
 * Most tests compare the compiled statement's text with the expected SQL, which shows each
 * rewrite: merging repeated bounds on one column, pushing NOT down, turning wildcard-free LIKE
 * into equality and expanding IS [NOT] DISTINCT FROM. One test checks rewrites by brute force,
 * evaluating the parsed and compiled conditions over every pair of sample values, NULL included.
 * Execution tests insert rows through SqlExecutor on a fresh ConnectionInfo and read back the
 * first column.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SqlEngineTest
{
    /** Compiles against a store that knows table t (x, y, name, code). */
    private static SqlStatement compile(String sql) throws Exception
    {
        // A new store for each call, so no test sees tables added by another.
        DataStore store = new DataStore();
        store.addTable("t", new ColumnMetadata[] { new ColumnMetadata("x", 0), new ColumnMetadata("y", 1),
                new ColumnMetadata("name", 2), new ColumnMetadata("code", 3) });
        return QueryParser.parse(sql).compile(store, new ExecutionContext()).getStatement();
    }

    private static String where(String condition) throws Exception
    {
        // Returns the WHERE text after compilation, which is where the rewrites show.
        return compile("SELECT * FROM t WHERE " + condition).getWhere().toString();
    }

    @Test
    void mergesRepeatedBoundsUnderAnd() throws Exception
    {
        // Under AND only the tightest bound on each side is kept: x > 5 beats x > 3, and x < 9
        // beats x <= 9. The kept bound takes the place of the last one in its group, which is why
        // y = 1 comes first in the second case.
        assertEquals("x > 5 AND x < 9", where("x > 3 AND x > 5 AND x < 9 AND x <= 9"));
        assertEquals("y = 1 AND x > 5", where("x >= 5 AND y = 1 AND x > 5"));
    }

    @Test
    void keepsTheLoosestBoundUnderOr() throws Exception
    {
        // Under OR the loosest bound is kept instead; at an equal value x >= 5 covers x > 5.
        assertEquals("x > 3 OR x < 2", where("x > 5 OR x > 3 OR x < 2 OR x < 1"));
        assertEquals("x >= 5", where("x > 5 OR x >= 5"));
    }

    @Test
    void leavesMixedAndOrAlone() throws Exception
    {
        // A chain mixing AND and OR is left as written, even though its AND part could be merged.
        assertEquals("x > 3 AND x > 5 OR x < 2", where("x > 3 AND x > 5 OR x < 2"));
    }

    @Test
    void neverDropsAnotherPredicateNorMergesNullOrOtherTables() throws Exception
    {
        // EXISTS stays in place among merged terms.
        assertEquals("x > 3 AND x > 5 AND EXISTS (SELECT * FROM u#TEMP)", where("x > 3 AND x > 5 AND EXISTS (SELECT * FROM u#TEMP)"));
        // A NULL bound is never merged, under AND or OR.
        assertEquals("x > NULL AND x > 5", where("x > NULL AND x > 5"));
        assertEquals("x > NULL OR x > 5", where("x > NULL OR x > 5"));
        // String comparisons are not merged.
        assertEquals("name > '10' AND name > '9'", where("name > '10' AND name > '9'"));
        SqlStatement join = compile("SELECT * FROM t a JOIN t b ON a.x = b.y WHERE a.x > 1 AND b.x > 5");
        // a.x and b.x refer to different aliases, so they are not treated as one column.
        assertEquals("a.x > 1 AND b.x > 5", join.getWhere().toString());
    }

    @Test
    void mergesOnTempTablesWithoutMetadata() throws Exception
    {
        // compile() with no store still merges on a temp table.
        assertEquals("SELECT * FROM Orders#TEMP WHERE n < 2",
                QueryParser.parse("SELECT * FROM Orders#TEMP WHERE n < 2 OR n < 1").compile().toString());
        // each side of a UNION looks up its own table
        assertEquals("SELECT * FROM Orders WHERE n < 2 OR n < 1 UNION SELECT * FROM Orders#TEMP WHERE n < 2",
                QueryParser.parse("SELECT * FROM Orders WHERE n < 2 OR n < 1 UNION SELECT * FROM Orders#TEMP WHERE n < 2 OR n < 1").compile().toString());
    }

    @Test
    void turnsLikeWithoutWildcardsIntoEquals() throws Exception
    {
        // Only a pattern with no wildcard becomes = or <>; NOT LIKE 'a%' stays.
        assertEquals("name = 'abc' AND code NOT LIKE 'a%' AND code <> 'b'", where("name LIKE 'abc' AND code NOT LIKE 'a%' AND code NOT LIKE 'b'"));
    }

    @Test
    void pushesNotDownToComparisons() throws Exception
    {
        // NOT is pushed inside by swapping AND and OR and negating each comparison: = becomes <>
        // and IS NULL becomes IS NOT NULL.
        assertEquals("x <> 1 AND y IS NOT NULL", where("NOT (x = 1 OR y IS NULL)"));
        // IN becomes NOT IN, LIKE becomes NOT LIKE and < 3 becomes >= 3; the inner AND needs no
        // parentheses since AND binds tighter than OR.
        assertEquals("x NOT IN (1, 2) OR name NOT LIKE 'a%' AND x >= 3", where("NOT (x IN (1, 2) AND (name LIKE 'a%' OR x < 3))"));
        assertEquals("x = 1", where("NOT NOT x = 1"));
        // Two negations cancel, including NOT applied to !=.
        assertEquals("x = 1", where("NOT x != 1"));
        assertEquals("NOT EXISTS (SELECT * FROM u#TEMP)", where("NOT EXISTS (SELECT * FROM u#TEMP)"));
    }

    @Test
    void rewritesOfNotAndDistinctFromKeepEveryRowsTruthValueWithNulls() throws Exception
    {
        // The values mix NULL, numbers and a string, so comparisons with NULL and across types are
        // both covered.
        Object[] values = { null, 1, 2, "abc" };
        for (String condition : new String[] { "NOT (x = 1 OR y IS NULL)", "NOT (x IN (1, y) AND NOT y < 2)", "x IS DISTINCT FROM y",
                "NOT (x IS DISTINCT FROM y)", "NOT x IS NOT DISTINCT FROM y", "NOT (x IS NOT DISTINCT FROM 1 OR y IN (2))" }) {
            Condition original = QueryParser.parse("SELECT * FROM t WHERE " + condition).getWhere();
            // original is only parsed while rewritten is compiled, so any change made by
            // compilation must keep the result for every row.
            Condition rewritten = compile("SELECT * FROM t WHERE " + condition).getWhere();
            for (Object x : values) {
                for (Object y : values) {
                    // Column x reads the x value and every other column reads y.
                    RowEvaluator.Row row = column -> column.getColumnName().equals("x") ? x : y;
                    assertEquals(RowEvaluator.test(original, row), RowEvaluator.test(rewritten, row), condition + " at " + x + ", " + y);
                }
            }
        }
    }

    @Test
    void namesAnonymousSelectItems() throws Exception
    {
        // Unnamed computed items get ExprN names, skipping Expr1 because an explicit alias already
        // uses it, so REPLACE becomes Expr2; plain columns and t.* get no alias.
        assertEquals("SELECT x, REPLACE(name, 'b', 'c') AS Expr2, 1 AS Expr1, t.* FROM t",
                compile("SELECT x, REPLACE(name, 'b', 'c'), 1 AS Expr1, t.* FROM t").toString());
    }

    @Test
    void expandsDistinctFromIntoPredicatesThatAreNeverUnknown() throws Exception
    {
        // Each disjunct tests nulls explicitly, so with NULL inputs the result is true or false,
        // never unknown.
        assertEquals("x <> y AND x IS NOT NULL AND y IS NOT NULL OR x IS NULL AND y IS NOT NULL OR x IS NOT NULL AND y IS NULL",
                where("x IS DISTINCT FROM y"));
        assertEquals("x = y AND x IS NOT NULL AND y IS NOT NULL OR x IS NULL AND y IS NULL", where("x IS NOT DISTINCT FROM y"));
        // Against a NULL literal the expansion reduces to a single IS NULL.
        assertEquals("x IS NULL", where("x IS NOT DISTINCT FROM NULL"));
        // NOT is pushed down first, so NOT DISTINCT FROM under NOT becomes DISTINCT FROM.
        assertEquals("x IS NOT NULL", where("NOT (x IS NOT DISTINCT FROM NULL)"));
    }

    @Test
    void rewritesEachSideOfAUnionAsIfItStoodAlone() throws Exception
    {
        // Each side has its own Expr1 and its own rewrites: LIKE to =, NOT n = 1 to n <> 1 and
        // DISTINCT FROM NULL to IS NOT NULL.
        assertEquals("SELECT UNICODE(s) AS Expr1 FROM A#TEMP WHERE s = 'k' AND n <> 1 UNION SELECT LEAST(s, 'q') AS Expr1 FROM B#TEMP WHERE s IS NOT NULL",
                QueryParser.parse("SELECT UNICODE(s) FROM A#TEMP WHERE s LIKE 'k' AND NOT n = 1 UNION SELECT LEAST(s, 'q') FROM B#TEMP WHERE s IS DISTINCT FROM NULL").compile().toString());
    }

    /** The first column's values of the rows the SQL gives on a connection with Stock#TEMP and Shelf#TEMP. */
    private static String firstColumn(String sql) throws Exception
    {
        // An empty property map; the inserts below create the temp tables on this connection,
        // three Stock rows and one Shelf row.
        ConnectionInfo connection = new ConnectionInfo(new java.util.HashMap<>());
        for (String row : new String[] { "Stock#TEMP (Sku, Qty) VALUES ('A-1', 10)", "Stock#TEMP (Sku, Qty) VALUES ('B-2', 1)",
                "Stock#TEMP (Sku, Qty) VALUES ('C-3', 7)", "Shelf#TEMP (Sku, Place) VALUES ('A-1', 'top')" }) {
            SqlExecutor.executeQuery("INSERT INTO " + row, connection);
        }
        // Takes the first column of each row by the first name getKeys returns.
        return java.util.Arrays.stream(SqlExecutor.executeQuery(sql, connection)).map(row -> row.get(row.getKeys()[0])).toList().toString();
    }

    @Test
    void runsUnionsOnTempTables() throws Exception
    {
        // Qty > 2 keeps A-1 (10) and C-3 (7) and drops B-2 (1); UNION then drops the duplicate A-1
        // from Shelf, which UNION ALL keeps.
        assertEquals("[A-1, C-3]", firstColumn("SELECT Sku FROM Stock#TEMP WHERE Qty > 2 UNION SELECT Sku FROM Shelf#TEMP"));
        assertEquals("[A-1, C-3, A-1]", firstColumn("SELECT Sku FROM Stock#TEMP WHERE Qty > 2 UNION ALL SELECT Sku FROM Shelf#TEMP"));
    }

    @Test
    void answersTheTableListFromTheConnectionsTempTables() throws Exception
    {
        // The table list is built from this connection's temp tables, and LIKE 'Sh%' leaves out
        // Stock#TEMP.
        assertEquals("[Shelf#TEMP]", firstColumn("SELECT TableName FROM sys_tables WHERE TableName LIKE 'Sh%'"));
    }

    @Test
    void filtersAnUnfilteredJoinOnATable() throws Exception
    {
        SelectStatement select = (SelectStatement) QueryParser.parse("SELECT * FROM Locations l JOIN Orders o ON o.LocationId = l.Id");
        JoinSource join = (JoinSource) select.getFrom();
        TableRef orders = (TableRef) join.getRight();
        JoinFilterRewriter rewriter = new JoinFilterRewriter();
        rewriter.withTable(orders);
        assertTrue(rewriter.canRewrite(join, null));
        // The rewrite attaches the ON condition as a filter on the right-hand table.
        JoinSource filtered = (JoinSource) rewriter.rewrite(join, null);
        assertEquals("Orders", filtered.getFilter().getTable().getTableName());
        assertEquals("o.LocationId = l.Id", filtered.getFilter().getCondition().toString());
        // A join that already has a filter is not rewritten again.
        assertFalse(rewriter.canRewrite(filtered, null));
        // The ON clause keeps A-1 and C-3, and WHERE s.Qty < 9 drops A-1 at 10; Shelf has one row,
        // so the join gives one row, C-3.
        assertEquals("[C-3]", firstColumn("SELECT s.Sku FROM Stock#TEMP s JOIN Shelf#TEMP h ON s.Qty > 2 WHERE s.Qty < 9"));
    }

    @Test
    void readsTablesConditionAndProjectionFromOneTokenStream() throws Exception
    {
        // The token stream holds a comma-separated table list, then ON and a condition, then the
        // projection list, all read by the constructor of an empty anonymous subclass.
        BaseQueryRewriter rewriter = new BaseQueryRewriter(new SqlTokenizer("Orders, Locations#TEMP ON Orders.Id = 'a''b' Id, UNICODE(Name) u"))
        {
        };
        assertEquals("[Orders, Locations#TEMP]", rewriter.tableNames.toString());
        // The doubled quote stays doubled in the condition's text.
        assertEquals("Orders.Id = 'a''b'", rewriter.condition.toString());
        // An alias written without AS is printed with AS.
        assertEquals("Id, UNICODE(Name) AS u", rewriter.projection.toString());
    }

    @Test
    void parsesWritesWithEscapesAndParameters() throws Exception
    {
        String insert = "INSERT INTO Customers (Name, Age) VALUES ('O''Brien', ?)";
        SqlStatement statement = QueryParser.parse(insert, 7);
        // Printing keeps the ? placeholder and the doubled quote, so the text matches the input
        // exactly.
        assertEquals(insert, statement.toString());
        assertEquals("7", statement.getParameters().get(0).getValueText());
        assertEquals(7, statement.getColumns().get(1).getValue().evaluate().toInt(0));
        // Lower-case keywords and a trailing semicolon are accepted.
        Query update = QueryParser.parse("update Customers set Name = NULL where Id = 'C1';").compile();
        assertEquals(StatementType.UPDATE, update.getStatementType());
        assertEquals("NULL", update.getUpdate().getColumns().get(0).getValue().evaluate().getKind().toString());
        SqlStatement delete = QueryParser.parse("DELETE FROM Customers WHERE EXISTS (SELECT Id FROM Customers#TEMP)");
        // For EXISTS, the WHERE holds the subquery's text as its condition.
        assertEquals("SELECT Id FROM Customers#TEMP", delete.getWhere().getCondition());
    }

    @Test
    void reportsWhereASyntaxErrorIs()
    {
        QueryException error = assertThrows(QueryException.class, () -> QueryParser.parse("SELECT * FROM WHERE x = 1"));
        assertEquals(1064, error.getCode());
        // The position is the 0-based offset of the token: "SELECT * FROM " is 14 characters, so
        // WHERE starts at 14.
        assertEquals("Syntax error at position 14 near 'WHERE': expected a name.", error.getMessage());
        // An unclosed string, IS followed by anything but NULL or NOT NULL, and a stray token
        // after LIMIT all fail to parse.
        assertThrows(QueryException.class, () -> QueryParser.parse("SELECT 'abc FROM t"));
        assertThrows(QueryException.class, () -> QueryParser.parse("SELECT * FROM t WHERE x IS 5"));
        assertThrows(QueryException.class, () -> QueryParser.parse("SELECT * FROM t LIMIT 5 x"));
    }

    @Test
    void reportsUnknownColumnsAtCompile()
    {
        // The column z is not in t and no table has the alias u, so compiling fails with code
        // 1054.
        QueryException error = assertThrows(QueryException.class, () -> compile("SELECT * FROM t WHERE z = 1 AND u.x = 2"));
        assertEquals(1054, error.getCode());
    }
}
