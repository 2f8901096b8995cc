package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest
{
    @Test
    void secondOfDateTimeText() throws Exception
    {
        assertEquals(42, SqlFunction.call("second", new Object[] { "2024-05-06 07:08:42.5" }));
        assertEquals(9, SqlFunction.call("SECOND", new Object[] { "2024-05-06T07:08:09Z" }));
        assertNull(SqlFunction.call("SECOND", new Object[] { null }));
    }

    @Test
    void sysUtcDateTimeIsNowInUtc() throws Exception
    {
        Timestamp t = (Timestamp) SqlFunction.call("SYSUTCDATETIME", new Object[0]);
        Duration gap = Duration.between(t.toLocalDateTime(), LocalDateTime.now(ZoneOffset.UTC));
        assertTrue(gap.abs().getSeconds() < 5);
        QueryException e = assertThrows(QueryException.class, () -> SqlFunction.call("SYSUTCDATETIME", new Object[] { 1 }));
        assertEquals(1582, e.getCode());
    }

    @Test
    void replaceEveryOccurrence() throws Exception
    {
        assertEquals("xcxc", SqlFunction.call("REPLACE", new Object[] { "abcabc", "ab", "x" }));
        assertNull(SqlFunction.call("REPLACE", new Object[] { "abc", null, "x" }));
    }

    @Test
    void leastComparesByType() throws Exception
    {
        assertEquals(9, SqlFunction.call("LEAST", new Object[] { 10, "9.5", 9 }));
        assertEquals("apple", SqlFunction.call("LEAST", new Object[] { "banana", "apple" }));
    }

    @Test
    void leastWithNullIsNull() throws Exception
    {
        assertNull(SqlFunction.call("LEAST", new Object[] { 1, null, 0 }));
        assertNull(SqlFunction.call("LEAST", new Object[] { null, 1 }));
    }

    @Test
    void unicodeOfFirstCharacter() throws Exception
    {
        assertEquals(233, SqlFunction.call("UNICODE", new Object[] { "\u00e9t\u00e9" }));
        assertNull(SqlFunction.call("UNICODE", new Object[] { null }));
    }
}
