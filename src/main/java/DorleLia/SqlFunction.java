package DorleLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SQL functions: a name, the SQL type of the result, and the allowed argument count
 * (maxArgs -1 = no limit). Select lists reach the functions by name through call.
 */
public abstract class SqlFunction
{
    private static final Map<String, SqlFunction> FUNCTIONS = new HashMap<String, SqlFunction>();

    static {
        for (SqlFunction f : new SqlFunction[] { new SecondFunction(), new SysUtcDateTimeFunction(),
                new ReplaceFunction(), new LeastFunction(), new UnicodeCharCodeFunction() }) {
            FUNCTIONS.put(f.getName(), f);
        }
    }

    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    protected SqlFunction(String name, int sqlType, int minArgs, int maxArgs)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName()
    {
        return name;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public abstract Object evaluate(EvaluationContext context, Object[] arguments) throws Exception;

    /**
     * Evaluates the function of that name (any case) on the given values.
     */
    public static Object call(String name, Object[] arguments) throws Exception
    {
        SqlFunction function = FUNCTIONS.get(name.toUpperCase());
        if (function == null) {
            throw ErrorFactory.create(1305, "FUNCTION {0} does not exist", name);
        }
        return function.evaluate(new EvaluationContext(), arguments);
    }

    /**
     * Throws when the argument count is outside the function's range.
     */
    protected void checkArguments(Object[] arguments) throws QueryException
    {
        int count = arguments == null ? 0 : arguments.length;
        if (count < minArgs || (maxArgs >= 0 && count > maxArgs)) {
            throw ErrorFactory.create(1582, "Incorrect parameter count in the call to native function '{0}'", name);
        }
    }

    /**
     * Checks the count; with nullGivesFalse, returns false when an argument is null.
     */
    protected boolean checkArguments(Object[] arguments, boolean nullGivesFalse) throws QueryException
    {
        checkArguments(arguments);
        for (int i = 0; nullGivesFalse && i < arguments.length; i++) {
            if (isNull(arguments[i])) {
                return false;
            }
        }
        return true;
    }

    protected static boolean isNull(Object value)
    {
        return value == null;
    }
}
