package DorleLia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of named values. Names are case-insensitive and keep their first spelling and insertion
 * order; a name may hold several values (one per array element of a flattened JSON answer). A
 * value is held as given (text, a number, a date ...) and read as text.
 */
public class Record
{
    private final LinkedHashMap<String, String> names = new LinkedHashMap<>();
    private final LinkedHashMap<String, ArrayList<Object>> values = new LinkedHashMap<>();

    /**
     * The first value of the name, or null.
     */
    public String get(String name)
    {
        return getAt(name, 0);
    }

    /**
     * The first value of the name as held, or null.
     */
    public Object getObject(String name)
    {
        return getCount(name) > 0 ? values.get(name.toLowerCase()).get(0) : null;
    }

    /**
     * Replaces the values of the name by one value.
     */
    public void set(String name, Object value)
    {
        String key = name.toLowerCase();
        names.putIfAbsent(key, name);
        values.put(key, new ArrayList<>(Collections.singletonList(value)));
    }

    /**
     * Appends a value to the name.
     */
    public void add(String name, String value)
    {
        String key = name.toLowerCase();
        names.putIfAbsent(key, name);
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public int getCount(String name)
    {
        ArrayList<Object> list = name == null ? null : values.get(name.toLowerCase());
        return list == null ? 0 : list.size();
    }

    /**
     * The value at that position of the name, or null.
     */
    public String getAt(String name, int index)
    {
        return index < getCount(name) ? ValueConverter.asString(values.get(name.toLowerCase()).get(index), null) : null;
    }

    public String[] getKeys()
    {
        return names.values().toArray(new String[0]);
    }

    /**
     * Replaces the whole content by the given name-value pairs.
     */
    public void setValues(Map<String, String> content)
    {
        names.clear();
        values.clear();
        for (Map.Entry<String, String> entry : content.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Keeps only the listed names, in that order.
     */
    public void setColumns(List<String> columns)
    {
        LinkedHashMap<String, ArrayList<Object>> kept = new LinkedHashMap<>();
        LinkedHashMap<String, String> keptNames = new LinkedHashMap<>();
        for (String column : columns) {
            String key = column.toLowerCase();
            kept.put(key, values.getOrDefault(key, new ArrayList<>()));
            keptNames.put(key, names.getOrDefault(key, column));
        }
        values.clear();
        values.putAll(kept);
        names.clear();
        names.putAll(keptNames);
    }

    /**
     * A record with the same names and values.
     */
    public Record copy()
    {
        Record copy = new Record();
        for (String key : values.keySet()) {
            copy.names.put(key, names.get(key));
            copy.values.put(key, new ArrayList<>(values.get(key)));
        }
        return copy;
    }

    @Override
    public String toString()
    {
        return values.toString();
    }
}
