package DorleLia;

public class StringUtils
{
    /**
     * Replaces {0}, {1}, ... in the pattern by the arguments' text, by plain replacement.
     */
    public static String format(String pattern, Object... args)
    {
        String result = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    /**
     * Replaces every occurrence of find in s by replacement.
     */
    public static String replace(String s, String find, String replacement)
    {
        return s.replace(find, replacement);
    }

    /**
     * Null-safe, case-insensitive equality.
     */
    public static boolean equalsIgnoreCase(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
