package DorleLia;

/**
 * Settings of one function evaluation: the comparator that orders values.
 */
public class EvaluationContext
{
    private final ValueComparator comparator = new ValueComparator();

    public ValueComparator getComparator()
    {
        return comparator;
    }
}
