/*
 * Optimizer rule that passes each visited statement, with the rule's query context, to an
 * AliasRewriter whose AliasGenerator reports into the same error list.
 */
package DorleLia;

import java.util.List;

final class AnonymousAliasVisitor extends OptimizerRule {
  public AnonymousAliasVisitor(QueryContext lp, List<Exception> el) {
    super(RuleType.AnonymousAlias, lp, el);
  }

  @Override
  public void visit(SqlStatement q, RuleContext l) {
    AliasRewriter dv = new AliasRewriter(new AliasGenerator(null, errors),
        errors);
    dv.visit(q, context, l);
  }

  @Override
  protected boolean matches(SqlStatement q) {
    return isApplicable(q);
  }
}
