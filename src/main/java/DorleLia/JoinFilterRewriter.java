/*
 * Rewrites a join source that has no filter into a filtered source built from it, carrying the
 * table set by withTable and, when the join has one, its condition.
 */
package DorleLia;

final class JoinFilterRewriter implements SourceRewriter {
    private TableRef table;

    /**
     * Returns this so calls chain; if never called, rewrite passes a null table.
     */
    public SourceRewriter withTable(TableRef table) {
        this.table = table;
        return this;
    }

    @Override
    public boolean canRewrite(RecordSource source, RecordSource other) {
        // Only an unfiltered join qualifies; the other source is not consulted here or in rewrite.
        return source instanceof JoinSource && ((JoinSource) source).getFilter() == null;
    }

    @Override
    public RecordSource rewrite(RecordSource source, RecordSource other) {
        JoinSource joinSource = (JoinSource) source;
        FilteredSourceBuilder builder;
        if (joinSource.hasCondition()) {
            builder = (new FilteredSourceBuilder()).from(joinSource).withTable(this.table).withCondition(joinSource.getCondition());
        } else {
            builder = (new FilteredSourceBuilder()).from(joinSource).withTable(this.table);
        }

        return builder.build();
    }
}
