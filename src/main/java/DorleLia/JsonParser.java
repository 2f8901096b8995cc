package DorleLia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses JSON text; an array gives its items.
 */
public class JsonParser
{
    static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode root;

    private JsonParser(JsonNode root)
    {
        this.root = root;
    }

    public static JsonParser parse(String text) throws QueryException
    {
        return new JsonParser(readTree(text));
    }

    static JsonNode readTree(String text) throws QueryException
    {
        try {
            return MAPPER.readTree(text);
        } catch (Exception e) {
            throw ErrorFactory.create(393220, "Invalid JSON: {0}", text);
        }
    }

    /**
     * The items of an array, or the value itself when it is not an array.
     */
    public List<ValueType> getItems()
    {
        List<ValueType> items = new ArrayList<>();
        if (root.isArray()) {
            root.forEach(item -> items.add(new ValueType(item)));
        } else {
            items.add(new ValueType(root));
        }
        return items;
    }
}
