package DorleLia;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The JSON kinds a body value is written as (the int constants), and one parsed JSON value (an
 * instance).
 */
public class ValueType
{
    public static final int STRING = 10;
    public static final int NUMBER = 11;
    public static final int BOOLEAN = 12;
    public static final int DATETIME = 13;
    public static final int AGGREGATE = 14;
    public static final int RAW_JSON = 15;

    private final JsonNode node;

    public ValueType(JsonNode node)
    {
        this.node = node;
    }

    /**
     * The text of a string, number or boolean; an object or array as compact JSON.
     */
    public String asString()
    {
        return node.isValueNode() ? node.asText() : node.toString();
    }
}
