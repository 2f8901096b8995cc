package DorleLia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One token request and its answer: the request's headers and fields, then the answer's fields
 * and tokens.
 */
public class OAuthExchange
{
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private boolean jsonRequest;
    private String accessToken;
    private String refreshToken;

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public Map<String, Object> getFields()
    {
        return fields;
    }

    public void setJsonRequest(Boolean jsonRequest)
    {
        this.jsonRequest = jsonRequest;
    }

    public boolean isJsonRequest()
    {
        return jsonRequest;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    /**
     * Takes the answer: its fields replace the request's, and the tokens are read from them.
     */
    public void setAnswer(Record answer)
    {
        fields.clear();
        for (String name : answer.getKeys()) {
            fields.put(name, answer.get(name));
        }
        accessToken = answer.get("access_token");
        refreshToken = answer.get("refresh_token");
    }
}
