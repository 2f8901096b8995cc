package DorleLia;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A cursor over parsed JSON: setPath selects a node by "$", "$.name" and "$.[i]" steps.
 */
public class JsonPathReader
{
    private String input;
    private JsonNode root;
    private JsonNode current;

    /**
     * Reader options such as StringProcessingOptions=1; strings are always read unescaped.
     */
    public void setConfig(String config)
    {
    }

    public void setInput(String input)
    {
        this.input = input;
    }

    public void parse() throws QueryException
    {
        root = JsonParser.readTree(input);
        current = root;
    }

    public void setPath(String path) throws QueryException
    {
        JsonNode node = root;
        for (String step : path.substring(1).split("\\.")) {
            if (step.isEmpty()) {
                continue;
            }
            node = step.startsWith("[") ? node.path(Integer.parseInt(step.substring(1, step.length() - 1))) : node.path(step);
        }
        if (node.isMissingNode()) {
            throw ErrorFactory.create(393220, "The JSON path '{0}' does not exist.", path);
        }
        current = node;
    }

    public int getChildCount()
    {
        return current.size();
    }

    /**
     * The selected string's text, or the selected value as JSON.
     */
    public String getText()
    {
        return current.isValueNode() ? current.asText() : current.toString();
    }
}
