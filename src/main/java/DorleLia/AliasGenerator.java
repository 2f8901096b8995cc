/*
 * Names are kept lower-cased, so reserving and looking up ignore case. A lookup also checks the
 * parent chain, and next counts upward past every taken name, then reserves the name it returns.
 */
package DorleLia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes aliases Expr1, Expr2, ... that no name of its scope (or of a parent scope) uses.
 */
public class AliasGenerator
{
    private final AliasGenerator parent;
    private final List<Exception> errors;
    private final Set<String> used = new HashSet<String>();
    private int counter = 0;

    public AliasGenerator(AliasGenerator parent, List<Exception> errors)
    {
        this.parent = parent;
        this.errors = errors;
    }

    public void reserve(String name)
    {
        used.add(name.toLowerCase());
    }

    private boolean isUsed(String name)
    {
        return used.contains(name.toLowerCase()) || parent != null && parent.isUsed(name);
    }

    public String next()
    {
        String name;
        do {
            // If Expr1 is already reserved in this scope or a parent scope, the first call skips
            // it and returns Expr2.
            name = "Expr" + (++counter);
        } while (isUsed(name));
        reserve(name);
        return name;
    }
}
