package DorleLia;

import java.util.LinkedHashMap;

/**
 * A named operation's request as OperationRouter fills it: the HTTP method, the absolute URL and
 * the output columns mapped to flattened response fields. Sending it is left to the caller.
 */
public class RequestBuilder
{
    private String method;
    private String url;
    private final LinkedHashMap<String, String> mappings = new LinkedHashMap<>();

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getMethod()
    {
        return method;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void addMapping(String outputColumn, String responseField)
    {
        mappings.put(outputColumn, responseField);
    }

    public LinkedHashMap<String, String> getMappings()
    {
        return mappings;
    }
}
