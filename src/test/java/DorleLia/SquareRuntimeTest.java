/*
 * Each test starts its own in-memory API server on a free port, plus a RequestContext holding an
 * access token, and stops the server afterwards, so customers created in one test are gone in the
 * next. The settings helper fills the url, requesttype and postdata fields for execute. Each test
 * adds error paths or repeatElementXpath as it needs.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The HTTP layer of RequestContext against the API stand-in: error answers and the flattening of
 * JSON answers into Records.
 */
class SquareRuntimeTest
{
    private SquareApiServer server;
    private RequestContext context;

    @BeforeEach
    void start() throws Exception
    {
        server = SquareApiServer.start(0);
        // OAuthAccessToken is supplied because the server refuses every /v2/ request without an
        // Authorization header, answering 401.
        context = new RequestContext(new ConnectionInfo(Map.of("OAuthAccessToken", "token-1")), null);
    }

    @AfterEach
    void stop()
    {
        server.stop();
    }

    private Record settings(String method, String path, String body)
    {
        Record settings = context.newRecord();
        settings.set("url", server.getBaseUrl() + path);
        settings.set("requesttype", method);
        settings.set("postdata", body);
        return settings;
    }

    @Test
    void errorAnswerGivesStatusAndDetail()
    {
        Record withPaths = settings("GET", "customers/NOPE", null);
        // The '*' step selects every element of errors. With detail and code paths set, the
        // message is the status in brackets followed by the detail.
        StringUtils.setErrorPaths(withPaths, new String[]{"/json/errors/*/detail"}, new String[]{"/json/errors/*/code"});
        QueryException detail = assertThrows(QueryException.class, () -> context.execute(new LocationsFetcher(), withPaths));
        // The code is the HTTP status: the server answers a GET of an unknown id with status 404
        // and NOT_FOUND.
        assertEquals(404, detail.getCode());
        assertEquals("[404] Object `NOPE` not found.", detail.getMessage());
        // Without error paths, the message carries the whole JSON answer after the status.
        QueryException whole = assertThrows(QueryException.class, () -> context.execute(new LocationsFetcher(), settings("GET", "customers/NOPE", null)));
        assertTrue(whole.getMessage().startsWith("[404] {\"errors\":[{"), whole.getMessage());
    }

    @Test
    void answerIsFlattenedPerRepeatElement() throws Exception
    {
        // Creates Ann and then Bob. The server keeps objects in insertion order, so rows[0] below
        // is Ann.
        context.execute(new LocationsFetcher(), settings("POST", "customers", "{\"customer\":{\"given_name\":\"Ann\",\"address\":{\"locality\":\"Oslo\"},\"tags\":[\"a\",\"b\"]}}"));
        context.execute(new LocationsFetcher(), settings("POST", "customers", "{\"customer\":{\"given_name\":\"Bob\"}}"));
        Record list = settings("GET", "customers", null);
        // Each element of the customers array becomes one row. Nested objects give names joined by
        // '_', such as ADDRESS_LOCALITY, and arrays become repeated values counted by getCount.
        list.set("repeatElementXpath", "/json/customers");
        Record[] rows = context.execute(new LocationsFetcher(), list);
        assertEquals(2, rows.length);
        assertEquals("Oslo", rows[0].get("ADDRESS_LOCALITY"));
        assertEquals(2, rows[0].getCount("tags"));
        assertEquals("b", rows[0].getAt("tags", 1));
        assertEquals("Bob", rows[1].get("given_name"));
        // A row whose object has no tags counts zero rather than failing.
        assertEquals(0, rows[1].getCount("tags"));
        Record whole = context.execute(new LocationsFetcher(), settings("GET", "customers", null))[0];
        // Without a repeat element the whole answer is one record, and both given names sit under
        // the path-prefixed name customers_given_name.
        assertEquals(2, whole.getCount("customers_given_name"));
    }
}
