/*
 * Optimizer rule that wraps each applicable statement in a Query and applies
 * NotCriteriaTransformer to it, adding any exception to the shared error list instead of throwing.
 */
package DorleLia;

import java.util.List;

final class NotCriteriaRule extends OptimizerRule {
    public NotCriteriaRule(QueryContext context, List<Exception> errorList) {
        super(RuleType.CriteriaWithNot, context, errorList);
    }

    @Override
    protected boolean matches(SqlStatement statement) {
        return isApplicable(statement);
    }

    @Override
    public void visit(SqlStatement statement, RuleContext ruleContext) {
        Query query = new Query(statement);

        try {
            (new NotCriteriaTransformer()).apply(query);
        } catch (Exception e) {
            errors.add(e);
        }

    }
}
