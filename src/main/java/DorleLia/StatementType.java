package DorleLia;

/**
 * Kind of SQL statement a query carries. EXECUTE stands for a named operation (stored procedure),
 * which the table writers reject.
 */
public enum StatementType implements sub {
    SELECT, INSERT, UPDATE, DELETE, EXECUTE
}
