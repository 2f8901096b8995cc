/*
 * Declares four rule names; the enum holds no other data.
 */
package DorleLia;

public enum RuleType
{
    TransformLikeToEquals, CriteriaWithNot, AnonymousAlias, DistinctFrom
}
