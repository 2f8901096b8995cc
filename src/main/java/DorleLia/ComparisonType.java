/*
 * Lists the operators a comparison predicate can carry and pairs each with its logical opposite
 * through negate.
 */
package DorleLia;

/**
 * Operator of a comparison predicate.
 */
public enum ComparisonType
{
    EQUAL, NOT_EQUAL, SMALLER, SMALLER_EQUAL, BIGGER, BIGGER_EQUAL,
    LIKE, NOT_LIKE, IN, NOT_IN, IS_NULL, IS_NOT_NULL, DISTINCT_FROM, NOT_DISTINCT_FROM;

    /**
     * The operator that holds exactly when this one does not (for non-null operands).
     */
    public ComparisonType negate()
    {
        switch (this) {
            case EQUAL: return NOT_EQUAL;
            case NOT_EQUAL: return EQUAL;
            // Ordering operators flip their strictness: not (a < 5) is a >= 5, and not (a <= 5) is
            // a > 5.
            case SMALLER: return BIGGER_EQUAL;
            case SMALLER_EQUAL: return BIGGER;
            case BIGGER: return SMALLER_EQUAL;
            case BIGGER_EQUAL: return SMALLER;
            case LIKE: return NOT_LIKE;
            case NOT_LIKE: return LIKE;
            case IN: return NOT_IN;
            case NOT_IN: return IN;
            case IS_NULL: return IS_NOT_NULL;
            case IS_NOT_NULL: return IS_NULL;
            case DISTINCT_FROM: return NOT_DISTINCT_FROM;
            // Only NOT_DISTINCT_FROM reaches the default, so every operator maps to its partner
            // and negating twice gives back the original.
            default: return DISTINCT_FROM;
        }
    }
}
