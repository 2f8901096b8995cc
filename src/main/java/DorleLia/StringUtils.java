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
}
