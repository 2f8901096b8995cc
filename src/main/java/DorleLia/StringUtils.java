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
    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    public static String defaultIfEmpty(String s, String dflt)
    {
        return isEmpty(s) ? dflt : s;
    }

    public static String toLowerCase(String s)
    {
        return s == null ? null : s.toLowerCase();
    }

    public static String trim(String s)
    {
        return s == null ? null : s.trim();
    }

    /**
     * "true"/"yes"/"1" give true and "false"/"no"/"0" give false (case ignored); anything else
     * gives dflt.
     */
    public static boolean toBoolean(String s, boolean dflt)
    {
        String text = defaultIfEmpty(trim(toLowerCase(s)), "");
        if (text.equals("true") || text.equals("yes") || text.equals("1")) {
            return true;
        }
        if (text.equals("false") || text.equals("no") || text.equals("0")) {
            return false;
        }
        return dflt;
    }

    /**
     * The number in s, or dflt when s is empty or not a whole number.
     */
    public static int toInt(String s, int dflt)
    {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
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

    /**
     * Case-sensitive, null-safe equality.
     */
    public static boolean isEqual(String a, String b)
    {
        return java.util.Objects.equals(a, b);
    }

    public static boolean contains(String[] values, String s, boolean ignoreCase)
    {
        for (String value : values) {
            if (ignoreCase ? equalsIgnoreCase(value, s) : isEqual(value, s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String s, String part, boolean ignoreCase)
    {
        return s != null && part != null && (ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part));
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase)
    {
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * Splits at every occurrence of the literal separator; empty pieces are kept.
     */
    public static String[] split(String s, String separator)
    {
        java.util.ArrayList<String> pieces = new java.util.ArrayList<>();
        int from = 0;
        for (int at = s.indexOf(separator); at >= 0; at = s.indexOf(separator, from)) {
            pieces.add(s.substring(from, at));
            from = at + separator.length();
        }
        pieces.add(s.substring(from));
        return pieces.toArray(new String[0]);
    }

    /**
     * The table's keys in ascending order.
     */
    public static String[] sortedKeys(java.util.Hashtable<String, ?> table)
    {
        String[] keys = table.keySet().toArray(new String[0]);
        java.util.Arrays.sort(keys);
        return keys;
    }

    /**
     * The table's keys, taken before the loop so that entries may be removed while it runs.
     */
    public static java.util.Enumeration<String> keys(java.util.Hashtable<String, ?> table)
    {
        return java.util.Collections.enumeration(new java.util.ArrayList<>(table.keySet()));
    }

    /**
     * A list's values joined by commas, any other value's text; null stays null.
     */
    public static String asString(Object value)
    {
        if (value instanceof java.util.Collection) {
            StringBuilder text = new StringBuilder();
            for (Object item : (java.util.Collection<?>)value) {
                text.append(text.length() > 0 ? "," : "").append(item);
            }
            return text.toString();
        }
        return value == null ? null : value.toString();
    }

    /**
     * "ASC" or "DESC" for the item, in lower case when lowerCase is set.
     */
    public static String sortDirection(OrderByItem item, boolean lowerCase)
    {
        String direction = item.isDescending() ? "DESC" : "ASC";
        return lowerCase ? direction.toLowerCase() : direction;
    }

    /**
     * The API's sort field for a response field name, e.g. created_at gives CREATED_AT.
     */
    public static String toFieldName(String outputName)
    {
        return outputName == null ? null : outputName.toUpperCase();
    }

    public static String newGuid()
    {
        return java.util.UUID.randomUUID().toString();
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase)
    {
        return s != null && s.length() >= suffix.length() && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Collapses repeated separators and, when leading is set, starts the path with one:
     * "json/object//type" gives "/json/object/type".
     */
    public static String normalizePath(String path, boolean leading, String separator)
    {
        String result = path;
        while (result.contains(separator + separator)) {
            result = result.replace(separator + separator, separator);
        }
        return leading && !result.startsWith(separator) ? separator + result : result;
    }

    public static String booleanToString(boolean value)
    {
        return value ? "true" : "false";
    }

    /**
     * Null or empty gives 0; any other text that is not an integer is an error.
     */
    public static int parseInt(String s) throws QueryException
    {
        try {
            return isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create(0, "'{0}' is not an integer.", s);
        }
    }

    public static String getMessage(QueryException e)
    {
        return e.getMessage();
    }

    /**
     * Copies the first value of each name of source into target; without overwrite a name target
     * already holds is left as it is (SquareOrderCreator: an input wins over a connection property).
     */
    public static void copyProperties(Record source, Record target, boolean overwrite)
    {
        for (String name : source.getKeys()) {
            if (overwrite || target.getCount(name) == 0) {
                target.set(name, source.get(name));
            }
        }
    }

    /**
     * Names the answer paths a failed request's message is read from (errorfieldpaths) and its
     * codes (errorcodepaths).
     */
    public static void setErrorPaths(Record settings, String[] fieldPaths, String[] codePaths)
    {
        settings.set("errorfieldpaths", String.join(",", fieldPaths));
        settings.set("errorcodepaths", String.join(",", codePaths));
    }

    /**
     * Null-safe, case-sensitive test that s holds part.
     */
    public static boolean contains(String s, String part)
    {
        return contains(s, part, false);
    }
}
