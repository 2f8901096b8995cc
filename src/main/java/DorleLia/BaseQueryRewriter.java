/*
 * Base for statements that read a table list, the keyword ON, a condition and a projection from
 * one tokenizer, in that order, and keep the parsed parts in protected fields for subclasses.
 */
package DorleLia;

import java.util.ArrayList;

abstract class BaseQueryRewriter extends SqlStatement {
    protected Condition condition;
    protected ArrayList<String> tableNames;
    protected ArrayList<String> offStatements;
    protected Projection projection;

    /**
     * condition and projection stay null with this constructor.
     */
    protected BaseQueryRewriter() {
        super(null);
        this.tableNames = new ArrayList();
        this.offStatements = new ArrayList();
    }

    protected BaseQueryRewriter(SqlTokenizer tokenizer) throws Exception {
        super(null);
        this.tableNames = new ArrayList();
        this.offStatements = new ArrayList();
        (new TableListParser(tokenizer, this.tableNames)).parse();
        // Each parser consumes tokens from the same tokenizer, so the table list must come before
        // ON, then the condition, then the projection.
        tokenizer.expect("ON");
        ConditionParser conditionParser = new ConditionParser(tokenizer);
        conditionParser.parse();
        this.condition = conditionParser.getResult();
        ProjectionParser projectionParser = new ProjectionParser(tokenizer);
        projectionParser.parse();
        this.projection = projectionParser.getResult();
    }

    /**
     * Running the statement does nothing here; only the parsed fields are provided.
     */
    @Override
    public void execute(ExecutionContext context) throws Exception {
    }
}
