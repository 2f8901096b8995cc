package DorleLia;

/**
 * Builds a copy of a join whose filter reads the given table under the given condition.
 */
public class FilteredSourceBuilder
{
    private JoinSource join;
    private TableRef table;
    private Condition condition;

    public FilteredSourceBuilder from(JoinSource join)
    {
        this.join = join;
        return this;
    }

    public FilteredSourceBuilder withTable(TableRef table)
    {
        this.table = table;
        return this;
    }

    public FilteredSourceBuilder withCondition(Condition condition)
    {
        this.condition = condition;
        return this;
    }

    public RecordSource build()
    {
        JoinSource filtered = new JoinSource(join.getLeft(), join.getRight(), join.getJoinType(), join.getCondition());
        filtered.setFilter(new JoinSource.Filter(table, condition));
        return filtered;
    }
}
