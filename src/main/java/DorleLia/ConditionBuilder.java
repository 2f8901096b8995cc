package DorleLia;

import java.util.List;

public class ConditionBuilder
{
    /**
     * Chains the conditions left-deep with the operator: ((a op b) op c); one comes back as it
     * is, none gives null.
     */
    public static Condition combine(List<? extends Condition> conditions, LogicalOperator operator)
    {
        Condition result = null;
        for (Condition condition : conditions) {
            result = result == null ? condition : new LogicalCondition(operator, result, condition);
        }
        return result;
    }
}
