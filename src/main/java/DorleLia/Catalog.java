package DorleLia;

import java.util.Arrays;
import java.util.List;

/**
 * The databases a server knows, found by name without regard to case.
 */
public class Catalog
{
    private final List<String> databases;

    public Catalog(String... databases)
    {
        this.databases = Arrays.asList(databases);
    }

    /**
     * The database's name as the catalog spells it, or null for an unknown name.
     */
    public String resolve(String name)
    {
        for (String database : databases) {
            if (database.equalsIgnoreCase(name)) {
                return database;
            }
        }
        return null;
    }
}
