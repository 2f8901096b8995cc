package DorleLia;

/**
 * One action of an ALTER TABLE statement.
 */
public abstract class AlterTableAction
{
    private final AlterActionType type;

    protected AlterTableAction(AlterActionType type)
    {
        this.type = type;
    }

    public AlterActionType getType()
    {
        return type;
    }
}
