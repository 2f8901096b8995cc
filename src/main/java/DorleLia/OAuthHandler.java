/*
 * OAuth hooks that add a version header, JSON mode and a scope to outgoing token requests, and
 * store the returned tokens and expiry on the request context; handleResponse delegates to
 * saveOAuthTokens.
 */
package DorleLia;

public class OAuthHandler extends OAuthProvider {

  @Override
  public void prepareRequest(RequestContext context, OAuthExchange response) throws QueryException {
    response.getHeaders().put("Square-Version", "2025-03-19");
    response.setJsonRequest(Boolean.valueOf(true));

    ConnectionInfo settings = (ConnectionInfo) context.getObject("connection");
    // The connection's scope takes precedence; the context's scope is used only when it is empty.
    if (!StringUtils.isEmpty(settings.getProperty("scope"))) {
      response.getFields().put("scope",settings.getProperty("scope"));
    } else {
      response.getFields().put("scope",context.getProperty("scope"));

    }
  }

  @Override
  public void handleResponse(RequestContext context, OAuthExchange response) throws QueryException {
    OAuthHandler.saveOAuthTokens(context,response);
  }

  public static void saveOAuthTokens(RequestContext context, OAuthExchange response) throws QueryException {
    // Nothing is stored or saved unless the response carries expires_at.
    if (response.getFields().get("expires_at")!=null) {
      context.setProperty("OAuthAccessToken",response.getAccessToken());
      context.setProperty("OAuthRefreshToken",response.getRefreshToken());
      // A missing merchant_id is stored as the text null through string concatenation.
      context.setProperty("MerchantId",response.getFields().get("merchant_id")+"");
      // With __httptestfile set, ExpiresIn is fixed at 3600 instead of being read from the clock.
      if (StringUtils.isEmpty(context.getProperty("__httptestfile"))) {
        DateFormatter expiresAt = DateFormatter.parse(response.getFields().get("expires_at")+"");
        DateFormatter now = DateFormatter.now();

        // Whole seconds until expiry, truncated; e.g. 90500 ms ahead gives 90, and a past expiry
        // gives a negative number.
        long expiresIn = (expiresAt.getTime() - now.getTime())/1000L;
        context.setProperty("ExpiresIn",""+expiresIn);
      } else {
        context.setProperty("ExpiresIn","3600");
      }
      context.save();
    }

  }

}
