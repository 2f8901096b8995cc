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

    public static String fromInt(int value)
    {
        return Integer.toString(value);
    }

    public static String stackTraceOf(Throwable e)
    {
        java.io.StringWriter text = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(text));
        return text.toString();
    }

    public static String readFile(String path) throws java.io.IOException
    {
        return java.nio.file.Files.readString(java.nio.file.Path.of(path));
    }

    /**
     * Creates the folders a file is to be written in.
     */
    public static void prepareFile(String path) throws java.io.IOException
    {
        java.nio.file.Path parent = java.nio.file.Path.of(path).toAbsolutePath().getParent();
        if (parent != null) {
            java.nio.file.Files.createDirectories(parent);
        }
    }
}
