/*
 * Optimizer rule that runs DistinctFromRewriter on a Query wrapping the visited statement, for
 * select, insert, update, delete and upsert statements.
 */
package DorleLia;

import java.util.List;

public final class DistinctFromVisitor extends OptimizerRule {
  public DistinctFromVisitor(QueryContext lp, List<Exception> el) {
    super(RuleType.DistinctFrom, lp, el);
  }

  @Override
  public void visit(SqlStatement q, RuleContext l) {
    // Rewrite failures are added to errors, so visit never throws from the rewrite.
    try {
      DistinctFromRewriter dq = new DistinctFromRewriter();

      dq.rewrite(new Query(q));
    } catch (Exception e) {
      errors.add(e);
    }
  }

  @Override
  protected boolean matches(SqlStatement q) {
    // Statements of any other type are not matched.
    return ((q instanceof SelectStatement) || (q instanceof InsertQuery)
    || (q instanceof UpdateQuery) || (q instanceof DeleteQuery)
    || (q instanceof UpsertQuery));
  }
}
