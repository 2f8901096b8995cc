package DorleLia;

/**
 * A table constraint: its name and its definition text (PRIMARY KEY (...), UNIQUE (...), ...).
 */
public class ConstraintDefinition
{
    private final String name;
    private final String definition;

    public ConstraintDefinition(String name, String definition)
    {
        this.name = name;
        this.definition = definition;
    }

    public String getName()
    {
        return name;
    }

    public String getDefinition()
    {
        return definition;
    }
}
