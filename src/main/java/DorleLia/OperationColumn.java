package DorleLia;

/**
 * A parameter or result column of a named operation.
 */
public class OperationColumn extends ColumnMetadata
{
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;

    private final int direction;

    public OperationColumn(String name, int index, int dataType, int direction)
    {
        super(name, index, dataType, false, direction == OUTPUT);
        this.direction = direction;
    }

    /**
     * 1 for an input, 2 for an output.
     */
    public int getDirection()
    {
        return direction;
    }
}
