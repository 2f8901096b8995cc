/*
 * SECOND takes exactly one argument. It returns null for null, otherwise converts the value to a
 * date-time and returns its seconds.
 */
package DorleLia;

public class SecondFunction extends SqlFunction
{

	public SecondFunction()
	{
		super("SECOND", java.sql.Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] arguments) throws Exception
	{
		checkArguments(arguments);

		if (isNull(arguments[0]) == true)
			return null;

		return DateTimeConverter.toDateTime(arguments[0], new DateFormatter()).getSecond();
	}

}
