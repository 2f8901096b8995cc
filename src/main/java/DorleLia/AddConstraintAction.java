/*
 * Holds an ADD_CONSTRAINT alter action: the constraint definition plus an optional target table,
 * which the one-argument constructor leaves null so getTable then returns null.
 */
package DorleLia;

public final class AddConstraintAction extends AlterTableAction {
    private final TableRef table;
    private final ConstraintDefinition constraint;

    public AddConstraintAction(TableRef table, ConstraintDefinition constraint) {
        super(AlterActionType.ADD_CONSTRAINT);
        this.table = table;
        this.constraint = constraint;
    }

    public AddConstraintAction(ConstraintDefinition constraint) {
        this(null, constraint);
    }

    public ConstraintDefinition getConstraint() {
        return this.constraint;
    }

    public TableRef getTable() {
        return this.table;
    }
}
