/*
 * Holds an error code and its text as one fixed pair, which ExceptionWrapper.wrap turns into a
 * QueryException.
 */
package DorleLia;

/**
 * A coded error text.
 */
public class ErrorMessage
{
    private final int code;
    private final String text;

    public ErrorMessage(int code, String text)
    {
        this.code = code;
        this.text = text;
    }

    public int getCode()
    {
        return code;
    }

    public String getText()
    {
        return text;
    }
}
