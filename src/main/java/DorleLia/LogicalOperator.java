/*
 * The operators of a LogicalCondition; Not uses only the left child.
 */
package DorleLia;

public enum LogicalOperator
{
    And, Or, Not, Unknown
}
