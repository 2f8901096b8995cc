package DorleLia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Traces the execution of statements: the engine calls startStatement and endStatement around each
 * statement it runs, and the hooks in between; a subclass writes them. The result set is traced for
 * the operation whose ordinal is resultOrdinal; with an outputFile the trace goes to that file;
 * compact leaves out detail. Timing and impact (the kind of change a statement makes) are written
 * when enabled.
 */
public abstract class QueryTracer
{
    protected final Object lock = new Object();
    protected int opCounter;
    protected String rootName = "trace";
    protected boolean compact;
    protected String outputFile;
    protected final StatementType noImpact = StatementType.SELECT;
    protected StatementType impact = noImpact;
    protected boolean readingResult;
    protected int resultOrdinal;
    private boolean timingEnabled;
    private boolean impactEnabled;
    private final Deque<Long> startTimes = new ArrayDeque<Long>();
    private long elapsedNanos = -1;

    protected QueryTracer(int resultOrdinal, String outputFile, boolean compact)
    {
        this.resultOrdinal = resultOrdinal;
        this.outputFile = outputFile;
        this.compact = compact;
    }

    public void setTimingEnabled(boolean timingEnabled)
    {
        this.timingEnabled = timingEnabled;
    }

    public void setImpactEnabled(boolean impactEnabled)
    {
        this.impactEnabled = impactEnabled;
    }

    protected boolean isTimingEnabled()
    {
        return timingEnabled;
    }

    protected boolean isImpactEnabled()
    {
        return impactEnabled;
    }

    /**
     * Opens the operation of one statement in the execution phase: starts its clock, traces it
     * and its parameters.
     */
    public void startStatement(SqlStatement statement, String description) throws Exception
    {
        synchronized (lock) {
            startTimes.push(System.nanoTime());
            impact = statement.getStatementType();
            resetPhase();
        }
        traceStatement(statement, description);
        traceParameters(statement);
    }

    /**
     * Closes the statement's operation with its error or result.
     */
    public void endStatement(Exception error, ResultSetInfo result) throws Exception
    {
        synchronized (lock) {
            elapsedNanos = startTimes.isEmpty() ? -1 : System.nanoTime() - startTimes.pop();
        }
        endOperation(error, result);
    }

    /**
     * Traces what the restriction resolver left unsupported, and the support level it found.
     */
    public void traceRestrictions(RestrictionResolver resolver) throws QueryException
    {
        List<Object> unsupported = new ArrayList<Object>();
        for (ClauseType type : ClauseType.values()) {
            unsupported.addAll(resolver.getUnsupported(type));
        }
        try {
            traceEvaluation(new EvaluationResult(null, unsupported), resolver.getSupportLevel());
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * The run time of the operation being ended, in milliseconds, or "" when unknown.
     */
    protected String getExecutionTime()
    {
        return elapsedNanos < 0 ? "" : String.format(java.util.Locale.ROOT, "%.3f ms", elapsedNanos / 1e6);
    }

    protected SqlStatement getQuery(SqlStatement statement)
    {
        return statement;
    }

    protected String toSql(Object value, SqlFormatter formatter) throws Exception
    {
        return formatter.format(value);
    }

    protected abstract void traceWithAttributes(SqlStatement statement, String description, String[] names, String[] values) throws Exception;

    protected abstract void traceStatement(SqlStatement statement, String description) throws Exception;

    protected abstract void traceStatementSlice(SqlStatement statement, String description, int slice) throws Exception;

    protected abstract void traceQueryNode(SqlStatement query, String description) throws Exception;

    protected abstract void traceText(String description) throws Exception;

    protected abstract void endOperation(Exception error, ResultSetInfo result) throws Exception;

    protected abstract void traceMessage(String message, MessageType type) throws Exception;

    protected abstract void traceSliceMessage(int slice, String message) throws Exception;

    protected abstract void traceEvaluation(EvaluationResult result, SupportLevel level) throws Exception;

    protected abstract void traceParameters(SqlStatement statement) throws Exception;

    public abstract void resetPhase();

    public abstract String getTrace();

    public abstract void close() throws Exception;
}
