/*
 * Prints the select list as the joined column sources without the join's first and last
 * characters.
 */
package DorleLia;

import java.util.ArrayList;

/**
 * The select list.
 */
public class Projection extends ArrayList<ColumnSource>
{
    @Override
    public String toString()
    {
        String list = ValueList.join(this);
        return list.substring(1, list.length() - 1);
    }
}
