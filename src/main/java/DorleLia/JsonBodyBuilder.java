package DorleLia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;

/**
 * Builds a JSON body from values written at paths such as /json/order/line_items[0]/name (the
 * leading json segment is the document root; name[i] is an array item). The last write to a path
 * wins. toString gives compact JSON with keys in insertion order, or "" when nothing was written.
 */
public class JsonBodyBuilder
{
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    private ObjectNode root = NODES.objectNode();
    private boolean lenient;
    private boolean indented;

    /**
     * When lenient, a value that does not read as its type is written as a string instead of
     * failing.
     */
    public void setLenient(boolean lenient)
    {
        this.lenient = lenient;
    }

    public void setIndented(boolean indented)
    {
        this.indented = indented;
    }

    public void clear()
    {
        root = NODES.objectNode();
    }

    /**
     * Writes JSON text (starting with { or [) as JSON, a number as a number and anything else as
     * a string.
     */
    public void setValue(String path, String value) throws QueryException
    {
        String text = StringUtils.defaultIfEmpty(StringUtils.trim(value), "");
        if (text.startsWith("{") || text.startsWith("[")) {
            setTypedValue(path, value, ValueType.RAW_JSON);
        } else {
            setTypedValue(path, value, text.matches("-?\\d+(\\.\\d+)?") ? ValueType.NUMBER : ValueType.STRING);
        }
    }

    /**
     * Writes the value as the ValueType kind: STRING and DATETIME as strings, NUMBER, BOOLEAN,
     * and AGGREGATE and RAW_JSON as the JSON the text holds. A null value is written as null.
     */
    public void setTypedValue(String path, String value, int type) throws QueryException
    {
        JsonNode node;
        try {
            if (value == null) {
                node = NODES.nullNode();
            } else if (type == ValueType.NUMBER) {
                node = NODES.numberNode(new BigDecimal(value.trim()));
            } else if (type == ValueType.BOOLEAN) {
                if (!value.trim().equalsIgnoreCase("true") && !value.trim().equalsIgnoreCase("false")) {
                    throw new IllegalArgumentException(value);
                }
                node = NODES.booleanNode(value.trim().equalsIgnoreCase("true"));
            } else if (type == ValueType.AGGREGATE || type == ValueType.RAW_JSON) {
                node = JsonParser.MAPPER.readTree(value);
            } else {
                node = NODES.textNode(value);
            }
        } catch (Exception e) {
            if (!lenient) {
                throw ErrorFactory.create(393220, "The value '{0}' for '{1}' is not valid.", value, path);
            }
            node = NODES.textNode(value);
        }
        put(path, node);
    }

    private void put(String path, JsonNode value)
    {
        String[] segments = StringUtils.split(path.startsWith("/") ? path.substring(1) : path, "/");
        JsonNode parent = root;
        for (int s = segments[0].equals("json") && segments.length > 1 ? 1 : 0; s < segments.length; s++) {
            boolean last = s == segments.length - 1;
            String name = segments[s];
            int bracket = name.indexOf('[');
            if (bracket < 0) {
                ObjectNode object = (ObjectNode)parent;
                if (last) {
                    object.set(name, value);
                } else {
                    parent = object.get(name) instanceof ObjectNode ? object.get(name) : object.putObject(name);
                }
                continue;
            }
            int index = Integer.parseInt(name.substring(bracket + 1, name.indexOf(']')));
            ObjectNode object = (ObjectNode)parent;
            ArrayNode array = object.get(name.substring(0, bracket)) instanceof ArrayNode ? (ArrayNode)object.get(name.substring(0, bracket)) : object.putArray(name.substring(0, bracket));
            while (array.size() <= index) {
                array.addNull();
            }
            if (last) {
                array.set(index, value);
            } else {
                if (!(array.get(index) instanceof ObjectNode)) {
                    array.set(index, NODES.objectNode());
                }
                parent = array.get(index);
            }
        }
    }

    @Override
    public String toString()
    {
        return root.isEmpty() ? "" : indented ? root.toPrettyString() : root.toString();
    }
}
