/*
 * Builds and sends one token request: a subclass fills the exchange in prepareRequest, run adds
 * the client credentials, grant type and code or refresh token, posts all fields as a JSON body,
 * stores the answer in the exchange and hands it to handleResponse.
 */
package DorleLia;

import java.net.URI;
import java.util.Map;

/**
 * Runs the OAuth token flows: GetOAuthAccessToken (grant_type authorization_code, with the
 * connection's OAuthVerifier as the code) and RefreshOAuthAccessToken (grant_type refresh_token,
 * with its OAuthRefreshToken). The token endpoint is /oauth2/token on the API's host, or on the
 * host of the BaseURL property; the answer goes to handleResponse.
 */
public abstract class OAuthProvider
{
    public abstract void prepareRequest(RequestContext context, OAuthExchange exchange) throws QueryException;

    public abstract void handleResponse(RequestContext context, OAuthExchange exchange) throws QueryException;

    public void run(RequestContext context, String operationName) throws QueryException
    {
        // Operation names match ignoring case; any other name is rejected before anything is sent.
        boolean refresh = StringUtils.equalsIgnoreCase(operationName, "RefreshOAuthAccessToken");
        if (!refresh && !StringUtils.equalsIgnoreCase(operationName, "GetOAuthAccessToken")) {
            throw ErrorFactory.create(327682, "'{0}' is not an OAuth token operation.", operationName);
        }
        OAuthExchange exchange = new OAuthExchange();
        prepareRequest(context, exchange);
        // These puts follow prepareRequest, so they replace any same-named field the subclass set.
        exchange.getFields().put("client_id", context.getProperty("OAuthClientId"));
        exchange.getFields().put("client_secret", context.getProperty("OAuthClientSecret"));
        exchange.getFields().put("grant_type", refresh ? "refresh_token" : "authorization_code");
        exchange.getFields().put(refresh ? "refresh_token" : "code", context.getProperty(refresh ? "OAuthRefreshToken" : "OAuthVerifier"));
        String host = StringUtils.toBoolean(context.getProperty("UseSandbox"), false) ? "https://connect.squareupsandbox.com/" : "https://connect.squareup.com/";
        Record settings = context.newRecord();
        // Resolving the absolute path /oauth2/token keeps only the scheme and host of BaseURL,
        // dropping any path it has; an empty BaseURL falls back to the host chosen by UseSandbox.
        settings.set("url", URI.create(StringUtils.defaultIfEmpty(context.getProperty("BaseURL"), host)).resolve("/oauth2/token").toString());
        settings.set("requesttype", "POST");
        settings.set("apiversion", exchange.getHeaders().get("Square-Version"));
        JsonBodyBuilder body = new JsonBodyBuilder();
        for (Map.Entry<String, Object> field : exchange.getFields().entrySet()) {
            // Every field is sent as a JSON string, with a null value staying null.
            body.setTypedValue("/json/" + field.getKey(), field.getValue() == null ? null : field.getValue().toString(), ValueType.STRING);
        }
        settings.set("postdata", body.toString());
        StringUtils.setErrorPaths(settings, new String[]{"/json/errors/*/detail", "/json/message"}, new String[]{"/json/errors/*/code"});
        // Only the first answer record is used, and setAnswer replaces the request fields with its
        // fields.
        exchange.setAnswer(context.execute(new LocationsFetcher(), settings)[0]);
        handleResponse(context, exchange);
    }
}
