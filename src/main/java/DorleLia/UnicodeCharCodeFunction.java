package DorleLia;

/**
 * The UNICODE function returns the numeric Unicode character number of
 * the first character of its argument.
 */
public class UnicodeCharCodeFunction extends SqlFunction
{
	/**
	 * Constructor
	 */
	public UnicodeCharCodeFunction()
	{
		super("UNICODE", java.sql.Types.INTEGER, 1, 1);
	}
	
	@Override
	public Object evaluate(EvaluationContext ectx, Object[] args) throws Exception
	{
		// When the argument check fails, the function returns null.
		if (checkArguments(args, true) == false)
			return null;

		String s = ValueConverter.asString(args[0], null);
		// Returns a UTF-16 code unit, so a supplementary character yields its high surrogate. An
		// empty string has no first character and gives null.
		if (s.isEmpty())
			return null;

		return (int)(s.charAt(0));
	}
}
