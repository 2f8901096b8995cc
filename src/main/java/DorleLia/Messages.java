package DorleLia;

/**
 * The server's message texts. They are shown as written; {0}, {1}, ... are filled by plain
 * replacement, so a quoted '{0}' is filled too.
 */
public class Messages
{
    public static String localize(String text)
    {
        return text;
    }

    public static String format(String pattern, Object[] arguments)
    {
        return StringUtils.format(localize(pattern), arguments);
    }
}
