package DorleLia;

import java.util.List;

final class AnonymousAliasVisitor extends QueryRewriteRule {
  public AnonymousAliasVisitor(RuleContext lp, List<Exception> el) {
    super(RuleKind.AnonymousAlias, lp, el);
  }

  @Override
  public void apply(QueryNode q, RewriteState l) {
    // A fresh rewriter for each call. It reports into the rule's shared errors list.
    AliasRewriter dv = new AliasRewriter(new AliasGenerator(null, errors),
        errors);
    dv.visit(q, context, l);
  }

  @Override
  protected boolean isApplicable(QueryNode q) {
    return isCandidate(q);
  }
}
