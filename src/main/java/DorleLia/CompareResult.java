/*
 * Result of ordering two values: less, equal, greater, or not comparable.
 */
package DorleLia;

public enum CompareResult
{
    LESS, EQUAL, GREATER, NOT_COMPARABLE
}
