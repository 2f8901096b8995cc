package DorleLia;

import java.util.List;

public final class DistinctFromVisitor extends QueryRewriteRule {
  public DistinctFromVisitor(RuleContext lp, List<Exception> el) {
    super(RuleKind.DistinctFrom, lp, el);
  }

  @Override
  public void apply(QueryNode q, RewriteState l) {
    // Rewrite failures are added to errors, so apply never throws from the rewrite.
    try {
      DistinctFromRewriter dq = new DistinctFromRewriter();

      dq.rewrite(new QueryHolder(q));
    } catch (Exception e) {
      errors.add(e);
    }
  }

  @Override
  protected boolean isApplicable(QueryNode q) {
    // Applies only to select, insert, update, delete and upsert queries.
    return ((q instanceof SelectQuery) || (q instanceof InsertQuery)
    || (q instanceof UpdateQuery) || (q instanceof DeleteQuery)
    || (q instanceof UpsertQuery));
  }
}
