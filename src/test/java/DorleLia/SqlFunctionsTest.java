/*
 * Tests the SQL expression evaluator by parsing each statement with QueryParser and evaluating
 * either its first select item or its WHERE against a single row whose only columns are a and b.
 * The helpers select and where share row, which turns the two values into a RowEvaluator.Row
 * looked up by column name. The tests cover SECOND, SYSUTCDATETIME, REPLACE, LEAST and UNICODE on
 * text, timestamps and nulls, and three-valued logic for NOT, OR, AND, IN, IS DISTINCT FROM and
 * LIKE. The last test runs a WHERE through ResultSetBuilder over the table list of a DataStore.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest
{
    /** The first select item of the SQL, evaluated on a row whose column a holds a and b holds b. */
    private static Object select(String sql, Object a, Object b) throws Exception
    {
        // The cast requires the SQL to be a SELECT; any other statement fails here with a
        // ClassCastException instead of reaching the evaluator.
        SelectStatement select = (SelectStatement) QueryParser.parse(sql);
        // Only projection item 0 is evaluated, so any further select items in the SQL are ignored.
        return RowEvaluator.value(select.getProjection().get(0).getExpression(), row(a, b));
    }

    private static RowEvaluator.Row row(Object a, Object b)
    {
        // A HashMap is used because it accepts null values, which lets a test pass null for a or b
        // to exercise the null paths.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("a", a);
        values.put("b", b);
        // Lookup uses the column name exactly as parsed, so a column other than a or b (or a
        // differently cased one) reads as null.
        return column -> values.get(column.getColumnName());
    }

    /** The WHERE of the SQL on the row: TRUE, FALSE or null for unknown. */
    private static Boolean where(String sql, Object a, Object b) throws Exception
    {
        // No cast is needed here: getWhere is taken from whatever statement the parser returns,
        // and the result can be null for unknown as well as TRUE or FALSE.
        return RowEvaluator.test(QueryParser.parse(sql).getWhere(), row(a, b));
    }

    @Test
    void secondOfDateTimeText() throws Exception
    {
        // The text value carries a fraction, .5, and the result is still 42, so the fraction is
        // dropped rather than rounded up.
        assertEquals(42, select("SELECT SECOND(a) FROM t", "2024-05-06 07:08:42.5", null));
        // The lower-case function name resolves the same way, and a java.sql.Timestamp is accepted
        // as well as text.
        assertEquals(9, select("SELECT second(a) FROM t", Timestamp.valueOf("2024-05-06 07:08:09"), null));
        assertNull(select("SELECT SECOND(a) FROM t", null, null));
    }

    @Test
    void sysUtcDateTimeIsNowInUtc() throws Exception
    {
        Timestamp t = (Timestamp) select("SELECT SYSUTCDATETIME() FROM t", null, null);
        // The gap is compared with the current UTC wall-clock time, so a value taken in the local
        // zone would fail whenever the zone is not UTC.
        Duration gap = Duration.between(t.toLocalDateTime(), LocalDateTime.now(ZoneOffset.UTC));
        assertTrue(gap.abs().getSeconds() < 5);
        // Passing any argument to SYSUTCDATETIME is refused with error code 1582.
        QueryException e = assertThrows(QueryException.class, () -> select("SELECT SYSUTCDATETIME(a) FROM t", 1, null));
        assertEquals(1582, e.getCode());
    }

    @Test
    void replaceEveryOccurrence() throws Exception
    {
        // Matches are replaced left to right without overlap: "abcabc" contains "ab" twice and
        // becomes "xcxc".
        assertEquals("xcxc", select("SELECT REPLACE(a, 'ab', 'x') FROM t", "abcabc", null));
        // Column b is null here, so a null search string makes the whole result null.
        assertNull(select("SELECT REPLACE(a, b, 'x') FROM t", "abc", null));
    }

    @Test
    void leastComparesByType() throws Exception
    {
        // The text "9.5" is compared as a number with 10 and 9, and the least value, 9, comes back
        // as a BigDecimal.
        assertEquals(new BigDecimal("9"), select("SELECT LEAST(10, a, 9) FROM t", "9.5", null));
        // With two text values the comparison is alphabetical, so "apple" beats "banana".
        assertEquals("apple", select("SELECT LEAST(a, b) FROM t", "banana", "apple"));
    }

    @Test
    void leastWithNullIsNull() throws Exception
    {
        // A null argument makes the result null even when another argument, 0, would be the least.
        assertNull(select("SELECT LEAST(1, a, 0) FROM t", null, null));
        assertNull(select("SELECT LEAST(a, 1) FROM t", null, null));
    }

    @Test
    void unicodeOfFirstCharacter() throws Exception
    {
        // The code point of the first character is returned: é gives 233.
        assertEquals(233, select("SELECT UNICODE(a) FROM t", "\u00e9t\u00e9", null));
        assertNull(select("SELECT UNICODE(a) FROM t", null, null));
        // An empty string gives null rather than an error.
        assertNull(select("SELECT UNICODE(a) FROM t", "", null));
    }

    @Test
    void rowConditionsUseThreeValuedLogic() throws Exception
    {
        // a = 1 is unknown when a is null, and NOT of unknown stays unknown.
        assertNull(where("SELECT * FROM t WHERE NOT (a = 1)", null, 2));
        // One true side makes OR true even though the other side is unknown.
        assertTrue(where("SELECT * FROM t WHERE a = 1 OR b = 2", null, 2));
        assertNull(where("SELECT * FROM t WHERE a = 1 OR b = 3", null, 2));
        // One false side makes AND false even though the other side is unknown.
        assertFalse(where("SELECT * FROM t WHERE a = 1 AND b = 3", null, 2));
        // 2 NOT IN (1, NULL) is unknown because 2 <> NULL is unknown, while 2 <> 1 is true.
        assertNull(where("SELECT * FROM t WHERE a NOT IN (1, NULL)", 2, null));
        // A real match makes IN true even with NULL in the list.
        assertTrue(where("SELECT * FROM t WHERE a IN (1, NULL, 2)", 2, null));
        // IS DISTINCT FROM treats two nulls as equal and never yields unknown.
        assertFalse(where("SELECT * FROM t WHERE a IS DISTINCT FROM b", null, null));
        assertTrue(where("SELECT * FROM t WHERE a IS DISTINCT FROM b", null, 1));
        // An underscore matches exactly one character, y, and % matches the rest, !.
        assertTrue(where("SELECT * FROM t WHERE a LIKE 'x_z%'", "xyz!", null));
    }

    @Test
    void resultSetBuilderKeepsMatchingTables() throws Exception
    {
        DataStore store = new DataStore();
        // Items#TEMP ends in #TEMP and so meets the LIKE; Customers has three columns and meets
        // ColumnCount > 2; Orders, with one column, meets neither.
        store.addTable("Items#TEMP", new ColumnMetadata[] { new ColumnMetadata("Name", 0) });
        store.addTable("Customers", new ColumnMetadata[3]);
        store.addTable("Orders", new ColumnMetadata[1]);
        SelectStatement select = (SelectStatement) QueryParser.parse("SELECT * FROM sys_tables WHERE TableName LIKE '%#TEMP' OR ColumnCount > 2");
        // The plan is built over the store's tables using the parsed table and WHERE, so the
        // filter is applied to the table list rather than to data rows.
        QueryPlan plan = new ResultSetBuilder().on(store, select.getTable(), select.getWhere()).createPlan();
        assertEquals("TableName", plan.getColumns()[0].getColumnName());
        assertEquals(1, plan.getColumns().length);
        // Matching tables come back in the order they were added to the store, and row[0] holds
        // the table name.
        assertEquals(List.of("Items#TEMP", "Customers"), plan.getRows().stream().map(row -> row[0]).collect(Collectors.toList()));
    }
}
