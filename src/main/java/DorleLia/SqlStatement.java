package DorleLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a parsed statement. toString() gives its SQL text; compile() runs the optimizer rules
 * and CriteriaMerger over it and gives the Query that TableAccess.executeQuery runs.
 */
public abstract class SqlStatement
{
    private final ParameterList parameters;
    private Condition where;

    protected SqlStatement(ParameterList parameters)
    {
        this.parameters = parameters == null ? new ParameterList() : parameters;
    }

    public ParameterList getParameters()
    {
        return parameters;
    }

    /**
     * SELECT, INSERT, UPDATE or DELETE; any other statement runs as an operation (EXECUTE).
     */
    public StatementType getStatementType()
    {
        return StatementType.EXECUTE;
    }

    /**
     * The table the statement reads or writes (for a join, its first table), or null.
     */
    public TableRef getTable()
    {
        return null;
    }

    public String getTableName()
    {
        TableRef table = getTable();
        return table == null ? null : table.getTableName();
    }

    /**
     * The WHERE condition, or null.
     */
    public Condition getWhere()
    {
        return where;
    }

    public void setWhere(Condition where)
    {
        this.where = where;
    }

    /**
     * The columns with their values (INSERT, UPDATE); empty for other statements.
     */
    public ColumnList<ColumnValue> getColumns()
    {
        return new ColumnList<ColumnValue>();
    }

    /**
     * Statements are run through TableAccess.executeQuery(compile()); a statement that runs by
     * itself overrides this.
     */
    public void execute(ExecutionContext context) throws Exception
    {
        throw ErrorFactory.create(0, "The statement runs through TableAccess.executeQuery: {0}", this);
    }

    /**
     * Compiles with no table metadata: only #TEMP tables have column indexes for CriteriaMerger.
     */
    public Query compile() throws Exception
    {
        return compile(new DataStore(), new ExecutionContext());
    }

    /**
     * Runs LikeToEqualsRule, NotCriteriaRule, AnonymousAliasVisitor and DistinctFromVisitor, then
     * CriteriaMerger, over this statement (over each side of a UNION as if it stood alone); the
     * first error any of them reports is thrown.
     */
    public Query compile(DataStore dataStore, ExecutionContext context) throws Exception
    {
        List<Exception> errors = new ArrayList<Exception>();
        QueryContext queryContext = new QueryContext(dataStore);
        RuleContext ruleContext = new RuleContext(context);
        OptimizerRule[] rules = { new LikeToEqualsRule(queryContext, errors), new NotCriteriaRule(queryContext, errors),
                new AnonymousAliasVisitor(queryContext, errors), new DistinctFromVisitor(queryContext, errors) };
        runRules(this, rules, ruleContext);
        new CriteriaMerger(null, errors, this).visit(this, dataStore, context);
        if (!errors.isEmpty()) {
            throw ExceptionWrapper.wrap(errors.get(0));
        }
        return new Query(this);
    }

    private static void runRules(SqlStatement statement, OptimizerRule[] rules, RuleContext ruleContext)
    {
        if (statement instanceof CompoundStatement) {
            runRules(((CompoundStatement) statement).getLeft(), rules, ruleContext);
            runRules(((CompoundStatement) statement).getRight(), rules, ruleContext);
            return;
        }
        for (OptimizerRule rule : rules) {
            if (rule.matches(statement)) {
                rule.visit(statement, ruleContext);
            }
        }
    }

    protected String whereText()
    {
        return where == null ? "" : " WHERE " + where;
    }
}
