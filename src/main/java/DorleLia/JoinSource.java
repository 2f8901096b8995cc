package DorleLia;

/**
 * left [INNER|LEFT|RIGHT|FULL|CROSS] JOIN right [ON condition]; a comma list is a CROSS join.
 * A filter, once set, says the join is evaluated as the rows of one table that meet a condition.
 */
public class JoinSource extends RecordSource
{
    private final RecordSource left;
    private final RecordSource right;
    private final String joinType;
    private Condition condition;
    private Filter filter;

    public JoinSource(RecordSource left, RecordSource right, String joinType, Condition condition)
    {
        this.left = left;
        this.right = right;
        this.joinType = joinType;
        this.condition = condition;
    }

    public RecordSource getLeft()
    {
        return left;
    }

    public RecordSource getRight()
    {
        return right;
    }

    public String getJoinType()
    {
        return joinType;
    }

    public boolean hasCondition()
    {
        return condition != null;
    }

    public Condition getCondition()
    {
        return condition;
    }

    public void setCondition(Condition condition)
    {
        this.condition = condition;
    }

    public Filter getFilter()
    {
        return filter;
    }

    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    @Override
    public String toString()
    {
        if (joinType.equals("CROSS") && condition == null) {
            return left + ", " + right;
        }
        return left + " " + joinType + " JOIN " + right + (condition == null ? "" : " ON " + condition);
    }

    /**
     * The table a filtered join reads and the condition its rows must meet (null: all rows).
     */
    public static class Filter
    {
        private final TableRef table;
        private final Condition condition;

        public Filter(TableRef table, Condition condition)
        {
            this.table = table;
            this.condition = condition;
        }

        public TableRef getTable()
        {
            return table;
        }

        public Condition getCondition()
        {
            return condition;
        }
    }
}
