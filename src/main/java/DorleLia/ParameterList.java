package DorleLia;

import java.util.ArrayList;

/**
 * The ? parameters of a statement, in the order they appear.
 */
public class ParameterList extends ArrayList<Parameter>
{
}
