/*
 * SQL function SYSUTCDATETIME returning a TIMESTAMP: checkArguments validates the arguments, then
 * the current UTC timestamp is returned.
 */
package DorleLia;

public class SysUtcDateTimeFunction extends SqlFunction {
    public SysUtcDateTimeFunction() {
        super("SYSUTCDATETIME", java.sql.Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        return DateFormatter.getInstance().currentUtcTimestamp();
    }
}
