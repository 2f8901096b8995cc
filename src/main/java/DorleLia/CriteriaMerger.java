/*
 * Simplifies the WHERE clause of each SELECT by dropping range comparisons that another comparison
 * on the same column makes redundant. visit walks compound statements down to their selects and
 * validates each one. It goes on only when the whole condition is joined by a single operator, all
 * AND or all OR. It then makes two passes, first over > and >= and then over < and <=. In each
 * pass collectMatching gathers the comparisons in order, and a comparator decides which of two
 * bounds on one column to keep. When a pass drops something, combineCriteria rebuilds the
 * condition from the survivors and the select's WHERE is replaced.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.List;

public class CriteriaMerger extends QueryVisitor
{
    /**
     * The select whose table supplies column metadata. visit replaces it with each select it
     * reaches before merging, so getColumnIndex reads the table of the statement being merged.
     */
    private SqlStatement query = null;

    public CriteriaMerger(QueryVisitor parent, List<Exception> exceptions, SqlStatement query)
    {
        super(parent, exceptions);
        this.query = query;
    }

    @Override
    public void visit(SqlStatement statement,DataStore dataStore, ExecutionContext context) throws Exception
    {
        // Non-query statements are left alone. Both sides of a compound statement are merged, each
        // independently.
        if (statement instanceof QueryStatement == false)
            return;

        if (statement instanceof CompoundStatement)
        {
            visit(((CompoundStatement) statement).getLeft(), dataStore, context);
            visit(((CompoundStatement) statement).getRight(), dataStore, context);
            return;
        }

        SelectStatement select = (SelectStatement) statement;
        // the column indexes come from the table this select reads
        this.query = select;

        SelectValidator checker = new SelectValidator(this, exceptions, dataStore, context);
        checker.validate(select);

        Condition where = select.getWhere();

        // A missing WHERE or a lone comparison has nothing to merge.
        if (where == null || where instanceof Comparison)
            return;

        LogicalOperator conjunction = LogicalOperator.Unknown;

        // Mixed AND and OR stops the merge, because only a uniform condition can be flattened into
        // one list of comparisons.
        if (matchesOperator(where, LogicalOperator.And) == true)
            conjunction = LogicalOperator.And;
        else if (matchesOperator(where, LogicalOperator.Or) == true)
            conjunction = LogicalOperator.Or;

        if (conjunction == LogicalOperator.Unknown)
            return;

        ArrayList<CriteriaEntry> criteria = new ArrayList<CriteriaEntry>();
        ArrayList<ComparisonType> operators = new ArrayList<ComparisonType>();

        boolean updated = false;

        // Lower bounds come first. Example: a > 3 AND a > 5 AND b = 1 becomes a > 5 AND b = 1.
        // When a > 5 is collected it supersedes the earlier a > 3, which is removed, and b = 1 is
        // kept as it is.
        operators.add(ComparisonType.BIGGER);
        operators.add(ComparisonType.BIGGER_EQUAL);

        BiggerComparator biggerComparer = new BiggerComparator();

        if (collectMatching(where, operators, biggerComparer,criteria, conjunction, dataStore,context) == true)
        {
            where = combineCriteria(criteria, conjunction);
            updated = true;
        }

        // The second pass runs on the condition already rebuilt by the first, so the list and
        // operator set are reset.
        criteria.clear();
        operators.clear();

        operators.add(ComparisonType.SMALLER);
        operators.add(ComparisonType.SMALLER_EQUAL);

        SmallerComparator smallerComparer = new SmallerComparator();

        // Example with OR: a < 5 OR a < 9 keeps only a < 9. Under OR the higher upper bound covers
        // the lower one, so the earlier entry is removed.
        if (collectMatching(where, operators, smallerComparer,criteria, conjunction, dataStore,context) == true)
        {
            where = combineCriteria(criteria, conjunction);
            updated = true;
        }

        // The statement is changed only when a pass removed a comparison.
        if (updated == true)
            select.setWhere(where);


    }

    /**
     * True only when every nested logical node uses the given operator; comparisons count as
     * matching, any other predicate (EXISTS) does not, since the merge keeps comparisons only.
     */
    private boolean matchesOperator(Condition where, LogicalOperator conjunction)
    {
        if (where instanceof LogicalCondition)
        {
            LogicalCondition condition = (LogicalCondition) where;

            // One nested node with a different operator fails the whole tree, as in a > 1 AND (b <
            // 2 OR c = 3).
            if (conjunction != condition.getOperator())
                return false;

            Expression partA = condition.getLeft();

            if ((partA instanceof Condition) && (matchesOperator((Condition)partA, conjunction) == false))
                return false;

            Expression partB = condition.getRight();

            if ((partB instanceof Condition) && (matchesOperator((Condition)partB, conjunction) == false))
                return false;
        }

        return where instanceof LogicalCondition || where instanceof Comparison;
    }

    /**
     * Walks the condition left to right, appends each comparison to criteria in order, and returns
     * true when at least one comparison was dropped or replaced. A comparison is a merge candidate
     * (single) only when its operator belongs to the current pass, its left side is a column and
     * its right side is a constant literal. Any other comparison is kept as it is and never
     * compared.
     */
    private boolean collectMatching(Expression where, ArrayList<ComparisonType> operators, CriteriaComparator comparator, ArrayList<CriteriaEntry> criteria, LogicalOperator conjunction,
            DataStore dataStore,ExecutionContext context) 
    {
        if (where instanceof Comparison)
        {
            Comparison criterion = (Comparison) where;
            ComparisonType criterionOperator = criterion.getOperator();
            boolean found = false;
            String columnName = null;
            CriteriaEntry criterionEntry = null;
            boolean keep = true;

            if (containsOperator(criterionOperator, operators) == true)
            {
                if (criterion.getLeft() instanceof ColumnReference == true)
                {
                    ColumnReference column = (ColumnReference) criterion.getLeft();
                    columnName = column.getName();

                    Expression right = criterion.getRight();

                    if ((right instanceof LiteralExpression) && (right.isConstant() == true))
                    {
                        criterionEntry = new CriteriaEntry(criterion, columnName, true);

                        // Scans backwards for an earlier candidate of this pass on the same
                        // column, ignoring case. If the new comparison supersedes it, the old
                        // entry is removed and the new one appended; otherwise the new one is
                        // dropped. After a successful comparison the scan stops.
                        for (int i = criteria.size() - 1; i >= 0; i--)
                        {
                            CriteriaEntry lastEntry = criteria.get(i);

                            if ((lastEntry.isSingle() == true)
                                    && (StringUtils.equalsIgnoreCase(columnName, lastEntry.getName())) &&
                                    (this.containsOperator(lastEntry.getCriterion().getOperator() , operators) == true))
                            {

                                // An exception from the comparator or the index lookup leaves both
                                // entries in place, and the scan moves on to the next earlier
                                // candidate.
                                try
                                {
                                    if (comparator.supersedes(criterion, lastEntry.getCriterion(), getColumnIndex(columnName,dataStore,context), conjunction) == true)
                                        criteria.remove(i);
                                    else
                                        keep = false;

                                    found = true;
                                    break;
                                }
                                catch(Exception ex)
                                {
                                    //the criteria canot be compared.
                                }
                            }
                        }
                    }
                }
            }

            if (keep == true)
            {
                if (criterionEntry == null)
                    criterionEntry = new CriteriaEntry(criterion, columnName, false);

                criteria.add(criterionEntry);
            }

            return found;
        }
        else if (where instanceof LogicalCondition)
        {
            LogicalCondition condition = (LogicalCondition) where;

            // Both sides are collected before the results are combined, so no comparison is
            // skipped by short-circuiting.
            boolean updateA = collectMatching(condition.getLeft(), operators, comparator, criteria, conjunction,dataStore,context);
            boolean updateB = collectMatching(condition.getRight(), operators, comparator, criteria,conjunction,dataStore,context);

            return (updateA || updateB);
        }

        // Other expression kinds add nothing to criteria.
        return false;
    }

    /**
     * Column index for the comparator, taken from the table of the visited select. Temporary tables
     * skip the metadata lookup and get -99. An unknown column throws, which cancels the merge for
     * that pair.
     */
    private int getColumnIndex(String name, DataStore dataStore,ExecutionContext context) throws Exception
    {
        TableRef tableReference = this.query.getTable();
        String tableName = tableReference.getTableName();

        if (TableHelper.isTemporary(tableName, context) == true)
            return -99;

        ColumnMetadata[] columns = dataStore.getColumns(tableReference.getCatalog(), tableReference.getSchema(),tableName);

        // The first column whose name matches, ignoring case, supplies its metadata index, which
        // is not necessarily its array position.
        for(int i =0; i < columns.length; i++)
        {
            ColumnMetadata column = columns[i];

            if (StringUtils.equalsIgnoreCase(name, column.getName()) == true)
                return column.getIndex();
        }

        throw ErrorFactory.create(0, "The column meta is not found!");
    }

    private boolean containsOperator(ComparisonType op, ArrayList<ComparisonType> operators)
    {
        for(int i = 0; i < operators.size();i++)
        {
            if (op == operators.get(i))
                return true;
        }

        return false;
    }
    
    /**
     * Survivors keep their original order and are joined with the same operator the WHERE used.
     */
    private Condition combineCriteria(ArrayList<CriteriaEntry> criteria, LogicalOperator conjunction)
    {
        List newCriteria = new ArrayList();

        for(int i = 0; i < criteria.size(); i++)
        {
            CriteriaEntry entry = criteria.get(i);
            newCriteria.add(entry.getCriterion());
        }

        return ConditionBuilder.combine(newCriteria, conjunction);
    }

    /**
     * One collected comparison. single marks a merge candidate of the current pass, and name is
     * null when the operator is outside the pass or the left side is not a column.
     */
    class CriteriaEntry
    {
        private Comparison criterion = null;
        private String name = null;
        private boolean single = true;

        public CriteriaEntry(Comparison criterion, String name, boolean single)
        {
            this.criterion = criterion;
            this.name = name;
            this.single = single;
        }

        public Comparison getCriterion()
        {
            return criterion;
        }

        public String getName()
        {
            return name;
        }

        public boolean isSingle()
        {
            return single;
        }
    }

    /**
     * Decides whether the new lower bound (condition1) replaces the earlier one (condition2).
     * Under AND the higher value wins, and at equal values > beats >=; under OR the lower value
     * wins, and at equal values >= beats >. Example: AND with x > 5 against x >= 5 returns true,
     * so x >= 5 is removed. Equal values with equal operators return false, so the duplicate new
     * one is dropped. Values that cannot be compared throw, and so do operators other than AND and
     * OR.
     */
    class BiggerComparator extends CriteriaComparator
    {
        public BiggerComparator()
        {
            this.allowConversion = true;
            this.allowNulls = true;
        }

        @Override
        public boolean supersedes(Comparison condition1, Comparison condition2, int column, LogicalOperator conjunction) throws Exception
        {
            CompareResult result = compareValues(condition1.getRight(), condition2.getRight(), column);

            if (result == CompareResult.NOT_COMPARABLE)
                throw ErrorFactory.create(0, "The criteria can't be compared!");

            if (conjunction == LogicalOperator.And)
            {
                if (result == CompareResult.GREATER)
                    return true;
                else if (result == CompareResult.EQUAL)
                {
                    ComparisonType operator1 = condition1.getOperator();
                    ComparisonType operator2 = condition2.getOperator();

                    if ((operator1 == ComparisonType.BIGGER) && (operator2 == ComparisonType.BIGGER_EQUAL))
                        return true;

                    if ((operator1 == ComparisonType.BIGGER_EQUAL) && (operator2 == ComparisonType.BIGGER))
                        return false;

                    return false;
                }
                else
                    return false;
            }
            else if (conjunction == LogicalOperator.Or)
            {
                if (result == CompareResult.GREATER)
                    return false;
                else if (result == CompareResult.EQUAL)
                {
                    ComparisonType operator1 = condition1.getOperator();
                    ComparisonType operator2 = condition2.getOperator();

                    if ((operator1 == ComparisonType.BIGGER) && (operator2 == ComparisonType.BIGGER_EQUAL))
                        return false;

                    if ((operator1 == ComparisonType.BIGGER_EQUAL) && (operator2 == ComparisonType.BIGGER))
                        return true;

                    return false;
                }
                else
                    return true;
            }
            else
                throw ErrorFactory.create(0, "Not Supported!");


        }

    }

    /**
     * Mirror of the lower-bound rules for upper bounds. Under AND the lower value wins, and at
     * equal values < beats <=; under OR the higher value wins, and at equal values <= beats <.
     * Example: AND with x <= 5 against x < 5 returns false, so the new x <= 5 is dropped.
     */
    class SmallerComparator extends CriteriaComparator
    {

        public SmallerComparator()
        {
            this.allowConversion = true;
            this.allowNulls = true;
        }

        @Override
        public boolean supersedes(Comparison condition1, Comparison condition2, int column, LogicalOperator conjunction) throws Exception
        {
            CompareResult result = compareValues(condition1.getRight(), condition2.getRight(), column);

            if (result == CompareResult.NOT_COMPARABLE)
                throw ErrorFactory.create(0, "The criteria can't be compared!");

            if (conjunction == LogicalOperator.And)
            {
                if (result == CompareResult.GREATER)
                    return false;
                else if (result == CompareResult.EQUAL)
                {
                    ComparisonType operator1 = condition1.getOperator();
                    ComparisonType operator2 = condition2.getOperator();

                    if ((operator1 == ComparisonType.SMALLER) && (operator2 == ComparisonType.SMALLER_EQUAL))
                        return true;

                    if ((operator1 == ComparisonType.SMALLER_EQUAL) && (operator2 == ComparisonType.SMALLER))
                        return false;

                    return false;
                }
                else
                    return true;
            }
            else if (conjunction == LogicalOperator.Or)
            {
                if (result == CompareResult.GREATER)
                    return true;
                else if (result == CompareResult.EQUAL)
                {
                    ComparisonType operator1 = condition1.getOperator();
                    ComparisonType operator2 = condition2.getOperator();

                    if ((operator1 == ComparisonType.SMALLER) && (operator2 == ComparisonType.SMALLER_EQUAL))
                        return false;

                    if ((operator1 == ComparisonType.SMALLER_EQUAL) && (operator2 == ComparisonType.SMALLER))
                        return true;

                    return false;
                }
                else
                    return false;
            }
            else
                throw ErrorFactory.create(0, "Not Supported!");
        }
    }

}
