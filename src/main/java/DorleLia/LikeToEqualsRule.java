/*
 * Optimizer rule that wraps each applicable statement in a Query and applies
 * LikeToEqualsTransformer to it, adding any exception to the shared error list instead of
 * throwing.
 */
package DorleLia;

import java.util.List;

public final class LikeToEqualsRule extends OptimizerRule {
    public LikeToEqualsRule(QueryContext context, List<Exception> errorList) {
        super(RuleType.TransformLikeToEquals, context, errorList);
    }

    @Override
    protected boolean matches(SqlStatement statement) {
        return isApplicable(statement);
    }

    @Override
    public void visit(SqlStatement statement, RuleContext ruleContext) {
        Query query = new Query(statement);

        try {
            (new LikeToEqualsTransformer()).apply(query);
        } catch (Exception e) {
            errors.add(e);
        }

    }
}
