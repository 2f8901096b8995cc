/*
 * Drives the runtime end to end: each test sends SQL text through SqlExecutor to a SquareApiServer
 * that is started on a free port before the test and stopped after it. Each run also gets a new
 * ConnectionInfo pointing BaseURL at that server. The helpers run statements, insert customers,
 * and turn result Records into lists of strings so that whole results can be compared at once.
 * requestsOf points BaseURL at a recording HttpServer to check the exact method, path and body of
 * each request, and post calls the server directly through java.net.http for objects the
 * statements do not create. The tests cover paging, pushed and local filters and sorts, batch
 * limits, single and bulk INSERT, UPDATE and DELETE from #TEMP tables, location lookup, reads
 * through parent tables, OAuth tokens and tracing.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Square runtime from SQL text against the API stand-in: SELECT, INSERT and UPDATE, DELETE,
 * the default location, OAuth tokens and #TEMP tables.
 */
class SquareExecTest
{
    private SquareApiServer server;
    private ConnectionInfo connection;

    @BeforeEach
    void start() throws Exception
    {
        // Port 0 lets the system pick a free port, and a new server for each test means objects
        // created in one test never show up in another.
        server = SquareApiServer.start(0);
        // Tests change properties on this connection with setProperty, and some replace it
        // outright; the field is rebuilt before every test, so those changes never carry over.
        connection = new ConnectionInfo(Map.of("BaseURL", server.getBaseUrl(), "OAuthAccessToken", "token-1", "LocationId", "L1"));
    }

    @AfterEach
    void stop()
    {
        server.stop();
    }

    private Record[] run(String sql) throws QueryException
    {
        // Every statement goes through SqlExecutor with the current connection field, so a test
        // that assigns a new connection changes what later run calls use.
        return SqlExecutor.executeQuery(sql, connection);
    }

    private List<String> column(Record[] rows, String name)
    {
        List<String> values = new ArrayList<>();
        for (Record row : rows) {
            // Values are collected in row order, so comparisons against these lists also check the
            // order the runtime returned.
            values.add(row.get(name));
        }
        return values;
    }

    private List<String> lines(Record[] rows, String... names)
    {
        List<String> lines = new ArrayList<>();
        for (Record row : rows) {
            List<String> values = new ArrayList<>();
            for (String name : names) {
                values.add(row.get(name));
            }
            // The chosen columns are joined with single spaces, e.g. an order item gives "O1 Tea 2
            // 350".
            lines.add(String.join(" ", values));
        }
        return lines;
    }

    private String insertCustomer(String name, String reference, String note) throws QueryException
    {
        // The values are placed between single quotes as they are, so callers pass text without
        // quotes; the new customer's Id is read from the first result row.
        return run("INSERT INTO Customers (GivenName, ReferenceId, Note) VALUES ('" + name + "', '" + reference + "', '" + note + "')")[0].get("Id");
    }

    @Test
    void selectPushesSupportedFiltersAppliesTheRestAndFollowsPages() throws Exception
    {
        // Four customers are created, three with ReferenceId R1 and three with Note vip, but only
        // Ann and Di have both.
        insertCustomer("Ann", "R1", "vip");
        insertCustomer("Bob", "R2", "vip");
        insertCustomer("Cy", "R1", "new");
        insertCustomer("Di", "R1", "vip");
        // A page size of 2 forces the four customers across two pages, so the matching rows can
        // only come back complete if later pages are followed.
        connection.setProperty("PageSize", "2");
        Record[] rows = run("SELECT GivenName, Note FROM Customers WHERE ReferenceId = 'R1' AND Note = 'vip'");
        // Only Ann and Di meet both conditions, and they come back in insertion order even though
        // the matching rows sit on different pages.
        assertEquals(List.of("Ann", "Di"), column(rows, "GivenName"));
        // Without ORDER BY, LIMIT 2 keeps the first two R1 customers in insertion order: Ann and
        // Cy out of Ann, Cy and Di.
        assertEquals(List.of("Ann", "Cy"), column(run("SELECT GivenName FROM Customers WHERE ReferenceId = 'R1' LIMIT 2"), "GivenName"));
        // Sorting Ann, Cy, Di by GivenName descending gives Di, Cy, Ann, and LIMIT 2 then keeps Di
        // and Cy.
        assertEquals(List.of("Di", "Cy"), column(run("SELECT GivenName FROM Customers WHERE ReferenceId = 'R1' ORDER BY GivenName DESC LIMIT 2"), "GivenName"));
    }

    /**
     * The requests the statements send (method, path and body) to a server that answers {} to each.
     */
    private List<String> requestsOf(String... statements) throws Exception
    {
        List<String> sent = new ArrayList<>();
        // The recorder listens on the loopback address with a free port so it never clashes with
        // the SquareApiServer.
        com.sun.net.httpserver.HttpServer recorder = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            // substring(4) drops the leading "/v2/" of the path, and each entry reads "METHOD path
            // body", ending in a space when the body is empty.
            sent.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().toString().substring(4) + " " + new String(exchange.getRequestBody().readAllBytes()));
            // The content length of 2 matches the two bytes of "{}", which every request gets as
            // its answer.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        recorder.start();
        // Only BaseURL changes; the token and LocationId from setup are kept for the recorded
        // statements.
        connection.setProperty("BaseURL", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/v2/");
        try {
            for (String sql : statements) {
                run(sql);
            }
        } finally {
            recorder.stop(0);
        }
        return sent;
    }

    @Test
    void selectSendsThePlannersPageSizeAndOnlyWhatItServes() throws Exception
    {
        // With no PageSize set, the CustomerGroups read asks for limit=50 in a single request.
        assertEquals(List.of("GET customers/groups?limit=50 "), requestsOf("SELECT Id FROM CustomerGroups"));
        // Even with PageSize raised to 1000, the requests below stay at limit=50 for groups and
        // limit 100 for the customer search.
        connection.setProperty("PageSize", "1000");
        // LIMIT 60 is past the page maximum (50) and GivenName has no API sort: both stay local
        assertEquals(List.of("GET customers/groups?limit=50 ", "POST customers/search {\"limit\":100}"),
                requestsOf("SELECT Id FROM CustomerGroups LIMIT 60", "SELECT Id FROM Customers ORDER BY GivenName"));
        // 150 quoted ids, 'O0' to 'O149', are built for the IN list.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            ids.add("'O" + i + "'");
        }
        // the API takes at most 100 order ids per request
        List<String> sent = requestsOf("SELECT Id FROM Orders WHERE Id IN (" + String.join(", ", ids) + ")");
        // At 100 ids per request, 150 ids need exactly two requests.
        assertEquals(2, sent.size());
        // The first batch runs from O0 to O99, and each body also carries "limit":300.
        assertTrue(sent.get(0).startsWith("POST orders/batch-retrieve {\"limit\":300,\"order_ids\":[\"O0\",") && sent.get(0).endsWith(",\"O99\"]}"), sent.get(0));
        // The second batch holds the remaining 50 ids, O100 to O149.
        assertTrue(sent.get(1).startsWith("POST orders/batch-retrieve {\"limit\":300,\"order_ids\":[\"O100\",") && sent.get(1).endsWith(",\"O149\"]}"), sent.get(1));
    }

    @Test
    void anOrderByItemTheApiDoesNotSortByHasAllItemsSortedHere() throws Exception
    {
        // The customers are created in the order maya, bo, hal, so CreatedAt follows that order.
        for (String name : new String[]{"maya", "bo", "hal"}) {
            insertCustomer(name, "R1", "n");
        }
        // CreatedAt descending alone gives hal, bo, maya; because GivenName cannot be sorted by
        // the API, the whole ORDER BY is applied locally and the result must still match.
        assertEquals(List.of("hal", "bo", "maya"), column(run("SELECT GivenName FROM Customers ORDER BY CreatedAt DESC, GivenName"), "GivenName"));
    }

    @Test
    void orderItemsAreReadWithTheirOrder() throws Exception
    {
        // The Discounts column holds the name of another #TEMP table, which is filled only after
        // the item rows, so the reference is resolved when the order is created rather than when
        // the row is inserted.
        run("INSERT INTO Items#TEMP (Name, Quantity, BasePriceMoneyAmount, BasePriceMoneyCurrency, Discounts) VALUES ('Tea', '2', 350, 'USD', 'TeaDiscounts#TEMP')");
        run("INSERT INTO Items#TEMP (Name, Quantity, BasePriceMoneyAmount, BasePriceMoneyCurrency) VALUES ('Cake', '1', 500, 'USD')");
        run("INSERT INTO TeaDiscounts#TEMP (discount_uid, name, percentage) VALUES ('D1', 'Ten off', '10')");
        // The order is created directly through SquareOrderCreator with a RequestContext, not
        // through SQL.
        RequestContext context = new RequestContext(connection, null);
        context.getInput().set("OrderLineItems", "Items#TEMP");
        new SquareOrderCreator().configure(context);
        // The new order's id comes from the single output row of the context.
        String order = context.getOutputRows().get(0).get("OrderId");
        Record[] items = run("SELECT OrderId, Name, Quantity, BasePriceMoneyAmount, Discounts FROM OrderItems WHERE OrderId = '" + order + "'");
        // Read back through OrderItems, the discount keeps only its discount_uid; the name and
        // percentage given in the temp table do not appear.
        assertEquals("[{\"discount_uid\":\"D1\"}]", items[0].get("Discounts"));
        // Both line items carry the order's id and come back in the order they were inserted.
        assertEquals(List.of(order + " Tea 2 350", order + " Cake 1 500"), lines(items, "OrderId", "Name", "Quantity", "BasePriceMoneyAmount"));
    }

    @Test
    void insertReturnsTheNewIdAndTheRowReadsBack() throws Exception
    {
        String id = insertCustomer("Ann", "R1", "first");
        // The Id returned by INSERT is enough to read the stored row back.
        Record[] rows = run("SELECT * FROM Customers WHERE Id = '" + id + "'");
        assertEquals(List.of("Ann"), column(rows, "GivenName"));
        run("UPDATE Customers SET Note = 'second' WHERE Id = '" + id + "'");
        // After the UPDATE, reading the same Id returns the new Note.
        assertEquals(List.of("second"), column(run("SELECT Note FROM Customers WHERE Id = '" + id + "'"), "Note"));
    }

    @Test
    void bulkInsertAndUpdateFromTempGiveOneResultPerRow() throws Exception
    {
        for (String name : new String[]{"Ann", "Bob", "Cy"}) {
            // The three rows go into a #TEMP table, which the runtime keeps locally, so no
            // customer exists yet.
            run("INSERT INTO Customers#TEMP (GivenName, Note) VALUES ('" + name + "', 'bulk')");
        }
        // INSERT ... SELECT from the temp table sends one create per row and returns one result
        // row for each.
        Record[] results = run("INSERT INTO Customers (GivenName, Note) SELECT GivenName, Note FROM Customers#TEMP");
        assertEquals(List.of("true", "true", "true"), column(results, "Success"));
        assertEquals(List.of("Ann", "Bob", "Cy"), column(run("SELECT GivenName FROM Customers WHERE Note = 'bulk'"), "GivenName"));
        // The result rows carry the new ids under the lower-case column "id", and they match the
        // Customers table in the same order.
        assertEquals(column(results, "id"), column(run("SELECT Id FROM Customers"), "Id"));
        // Bob's real id goes first and NOPE second, so the update results follow that same order.
        run("INSERT INTO CustomerNotes#TEMP (Id, Note) VALUES ('" + results[1].get("id") + "', 'changed')");
        run("INSERT INTO CustomerNotes#TEMP (Id, Note) VALUES ('NOPE', 'changed')");
        // Each temp row names an Id and supplies the value for the SET column, so Note = Note
        // takes Note from that row.
        Record[] updates = run("UPDATE Customers SET Note = Note WHERE EXISTS SELECT Id, Note FROM CustomerNotes#TEMP");
        // The NOPE row fails with Success "false" while Bob's row succeeds, and the statement
        // still returns instead of throwing.
        assertEquals(List.of("true", "false"), column(updates, "Success"));
        // Only Bob's note changed, showing the failed row left the other customers untouched.
        assertEquals(List.of("Bob"), column(run("SELECT GivenName FROM Customers WHERE Note = 'changed'"), "GivenName"));
    }

    @Test
    void itemVariationsFromTempBecomeObjectsOfTheItem() throws Exception
    {
        run("INSERT INTO CatalogItemVariations#TEMP (Name, PriceMoneyAmount, PriceMoneyCurrency) VALUES ('Small', 300, 'USD')");
        run("INSERT INTO CatalogItemVariations#TEMP (Name, PriceMoneyAmount, PriceMoneyCurrency) VALUES ('Large', 450, 'USD')");
        // The Variations column names the temp table, whose rows become variations of the new
        // item.
        String tea = run("INSERT INTO CatalogItems (Name, Variations) VALUES ('Tea', 'CatalogItemVariations#TEMP')")[0].get("Id");
        Record[] variations = run("SELECT ItemId, Name, PriceMoneyAmount FROM CatalogItemVariations");
        // Each variation reads back with the item's Id as ItemId, in the order its temp row was
        // inserted.
        assertEquals(List.of(tea + " Small 300", tea + " Large 450"), lines(variations, "ItemId", "Name", "PriceMoneyAmount"));
        // The item's own Variations column holds the variations as JSON, with snake_case field
        // names such as "name".
        assertTrue(run("SELECT Variations FROM CatalogItems WHERE Id = '" + tea + "'")[0].get("Variations").contains("\"name\":\"Large\""));
    }

    @Test
    void aggregateRowsFromTempSkipColumnsTheirTableLacks() throws Exception
    {
        // Comment is not a field of a payment request, so it is left out when the temp row is
        // turned into one.
        run("INSERT INTO InvoicePaymentRequests#TEMP (RequestType, DueDate, Comment) VALUES ('BALANCE', '2030-01-31', 'not sent')");
        String id = run("INSERT INTO Invoices (OrderId, PaymentRequests) VALUES ('O1', 'InvoicePaymentRequests#TEMP')")[0].get("Id");
        // Only request_type and due_date appear in the stored JSON, with the column names turned
        // into snake_case.
        assertEquals(List.of("O1 [{\"request_type\":\"BALANCE\",\"due_date\":\"2030-01-31\"}]"), lines(run("SELECT OrderId, PaymentRequests FROM Invoices WHERE Id = '" + id + "'"), "OrderId", "PaymentRequests"));
    }

    @Test
    void modifierUpdateMergesTheStoredRow() throws Exception
    {
        String id = run("INSERT INTO CatalogModifiers (Name, PriceMoneyAmount, PriceMoneyCurrency) VALUES ('Cheese', 50, 'USD')")[0].get("Id");
        // Only PriceMoneyAmount is set, yet Name and PriceMoneyCurrency survive, so the update is
        // merged into the stored modifier rather than replacing it.
        run("UPDATE CatalogModifiers SET PriceMoneyAmount = 75 WHERE Id = '" + id + "'");
        assertEquals(List.of("Cheese 75 USD"), lines(run("SELECT Name, PriceMoneyAmount, PriceMoneyCurrency FROM CatalogModifiers WHERE Id = '" + id + "'"), "Name", "PriceMoneyAmount", "PriceMoneyCurrency"));
        QueryException missing = assertThrows(QueryException.class, () -> run("UPDATE CatalogModifiers SET PriceMoneyAmount = 1 WHERE Id = 'NOPE'"));
        // An update of an unknown Id fails with this exact message rather than affecting zero
        // rows.
        assertEquals("The supplied CatalogModifierId does not exist.", missing.getMessage());
        QueryException list = assertThrows(QueryException.class, () -> run("UPDATE CatalogModifiers SET CatalogModifierListId = 'L2' WHERE Id = '" + id + "'"));
        // Changing CatalogModifierListId is refused with error code 393220.
        assertEquals(393220, list.getCode());
    }

    @Test
    void columnBatchSizeAndTokenChecksRefuseTheStatement()
    {
        // Id is read-only for Customers, so an INSERT that names it is refused before any request.
        QueryException readOnly = assertThrows(QueryException.class, () -> run("INSERT INTO Customers (Id, GivenName) VALUES ('C9', 'Ann')"));
        assertEquals(393220, readOnly.getCode());
        assertEquals("Columns Id could not be inserted. These columns are read-only.", readOnly.getMessage());
        // A Locations insert with only BusinessName is refused with code 393218.
        QueryException required = assertThrows(QueryException.class, () -> run("INSERT INTO Locations (BusinessName) VALUES ('Shop')"));
        assertEquals(393218, required.getCode());
        // CreationSource can be read but not inserted.
        QueryException notWritable = assertThrows(QueryException.class, () -> run("INSERT INTO Customers (CreationSource) VALUES ('API')"));
        assertEquals("Columns CreationSource cannot be inserted. These columns are not insertable.", notWritable.getMessage());
        // A BatchSize that is not a number makes the bulk DELETE fail with code 327683.
        connection.setProperty("BatchSize", "ten");
        assertEquals(327683, assertThrows(QueryException.class, () -> run("DELETE FROM Customers WHERE EXISTS SELECT Id FROM Customers#TEMP")).getCode());
        // The replacement connection has no OAuthAccessToken, so the server answers 401, which
        // ExceptionWrapper exposes as the status code.
        connection = new ConnectionInfo(Map.of("BaseURL", server.getBaseUrl(), "LocationId", "L1"));
        assertEquals("401", ExceptionWrapper.getStatusCode(assertThrows(QueryException.class, () -> run("SELECT Id FROM Customers"))));
    }

    @Test
    void deleteSingleAndBulkWithPerIdResults() throws Exception
    {
        String ann = insertCustomer("Ann", "R1", "a");
        String bob = insertCustomer("Bob", "R1", "b");
        String cy = insertCustomer("Cy", "R1", "c");
        // A single-row DELETE by Id reports RowsAffected "1".
        assertEquals("1", run("DELETE FROM Customers WHERE Id = '" + ann + "'")[0].get("RowsAffected"));
        // Deleting the same Id again throws, and the server's 400 is carried in the exception.
        QueryException gone = assertThrows(QueryException.class, () -> run("DELETE FROM Customers WHERE Id = '" + ann + "'"));
        assertEquals("400", ExceptionWrapper.getStatusCode(gone));
        // NOPE sits between two real ids so the per-row results can be checked by position.
        for (String id : new String[]{bob, "NOPE", cy}) {
            run("INSERT INTO Customers#TEMP (Id) VALUES ('" + id + "')");
        }
        // The bulk DELETE reports each row instead of throwing when one id is missing.
        Record[] results = run("DELETE FROM Customers WHERE EXISTS SELECT Id FROM Customers#TEMP");
        assertEquals(List.of("true", "false", "true"), column(results, "Success"));
        // A failed row has a null id, while successful rows repeat the deleted id.
        assertEquals(Arrays.asList(bob, null, cy), column(results, "id"));
        // The failed row's ErrorStatusCode is NOT_FOUND.
        assertEquals("NOT_FOUND", results[1].get("ErrorStatusCode"));
        // Ann was removed earlier and Bob and Cy by the bulk delete, so no customers remain.
        assertEquals(0, run("SELECT Id FROM Customers").length);
    }

    @Test
    void bulkCatalogDeleteReportsEachIdFromTheDeletedList() throws Exception
    {
        String tea = run("INSERT INTO CatalogItems (Name) VALUES ('Tea')")[0].get("Id");
        String cake = run("INSERT INTO CatalogItems (Name) VALUES ('Cake')")[0].get("Id");
        // An IN list on Id returns both items in the order of the list.
        assertEquals(List.of("Tea", "Cake"), column(run("SELECT Name FROM CatalogItems WHERE Id IN ('" + tea + "', '" + cake + "')"), "Name"));
        // NOPE goes first and tea second, so the per-id results come back in that order.
        run("INSERT INTO CatalogItems#TEMP (Id) VALUES ('NOPE')");
        run("INSERT INTO CatalogItems#TEMP (Id) VALUES ('" + tea + "')");
        Record[] results = run("DELETE FROM CatalogItems WHERE EXISTS SELECT Id FROM CatalogItems#TEMP");
        assertEquals(Arrays.asList("false", "true"), column(results, "Success"));
        // The failed result carries an ErrorMessage that starts with "The object was not deleted."
        // because NOPE is not in the list of deleted ids.
        assertTrue(results[0].get("ErrorMessage").startsWith("The object was not deleted."));
        // Only Cake is left.
        assertEquals(List.of(cake), column(run("SELECT Id FROM CatalogItems"), "Id"));
    }

    @Test
    void withoutLocationIdTheFirstLocationIsFetchedAndCached() throws Exception
    {
        // This connection has no LocationId, and no location exists yet.
        connection = new ConnectionInfo(Map.of("BaseURL", server.getBaseUrl(), "OAuthAccessToken", "token-1"));
        // With neither a LocationId nor any location to fall back on, the insert is refused with
        // this message.
        QueryException none = assertThrows(QueryException.class, () -> insertCustomer("Ann", "R1", "a"));
        assertEquals("Please enter a valid LocationId.", none.getMessage());
        String main = run("INSERT INTO Locations (Name) VALUES ('Main')")[0].get("Id");
        run("INSERT INTO Locations (Name) VALUES ('Second')");
        // Two locations now exist, and the insert succeeds without a LocationId by taking the
        // first one.
        insertCustomer("Ann", "R1", "a");
        // The first location's id is kept in the _sid property, so later statements reuse it.
        assertEquals(main, connection.getProperty("_sid"));
    }

    @Test
    void paymentsAreReadThroughEachLocation() throws Exception
    {
        String main = run("INSERT INTO Locations (Name) VALUES ('Main')")[0].get("Id");
        String second = run("INSERT INTO Locations (Name) VALUES ('Second')")[0].get("Id");
        // The payment is created with the setup LocationId, L1, still on the connection.
        String payment = run("INSERT INTO Payments (SourceId, AmountMoneyAmount, AmountMoneyCurrency) VALUES ('cnon:card', 250, 'USD')")[0].get("Id");
        // LocationId is then set to the second location, which holds no payment.
        connection.setProperty("LocationId", second);
        // The query goes straight through getTableAccess with a ? parameter bound to 100,
        // bypassing SqlExecutor.
        Record[] rows = connection.getTableAccess().executeQuery(QueryParser.parse("SELECT Id, LocationId, AmountMoneyAmount FROM Payments WHERE AmountMoneyAmount > ?", 100).compile()).getRecords().toArray(new Record[0]);
        // The payment still comes back, with the Main location's id, because payments are read
        // through each location rather than only the configured one.
        assertEquals(List.of(payment + " " + main + " 250"), lines(rows, "Id", "LocationId", "AmountMoneyAmount"));
    }

    @Test
    void aServedFilterOnTheParentKeyReadsTheChildTableDirectly() throws Exception
    {
        String main = run("INSERT INTO Locations (Name) VALUES ('Main')")[0].get("Id");
        String second = run("INSERT INTO Locations (Name) VALUES ('Second')")[0].get("Id");
        String first = run("INSERT INTO Payments (SourceId, AmountMoneyAmount, AmountMoneyCurrency) VALUES ('cnon:card', 250, 'USD')")[0].get("Id");
        String last = run("INSERT INTO Payments (SourceId, AmountMoneyAmount, AmountMoneyCurrency) VALUES ('cnon:card', 300, 'USD')")[0].get("Id");
        // A LocationId filter on the second location returns nothing, so the filter reaches the
        // API instead of collecting every location.
        assertEquals(0, run("SELECT Id FROM Payments WHERE LocationId = '" + second + "'").length);
        // For Main both payments come back, newest first, under CreatedAt DESC.
        assertEquals(List.of(last, first), column(run("SELECT Id FROM Payments WHERE LocationId = '" + main + "' ORDER BY CreatedAt DESC"), "Id"));
    }

    @Test
    void rowsReadThroughTheParentAreSortedTogether() throws Exception
    {
        String main = run("INSERT INTO Locations (Name) VALUES ('Main')")[0].get("Id");
        String second = run("INSERT INTO Locations (Name) VALUES ('Second')")[0].get("Id");
        List<String> payments = new ArrayList<>();
        // Orders are created at Main, Second and Main in turn, each paid at once by AutoCharge.
        for (String location : new String[]{main, second, main}) {
            RequestContext context = new RequestContext(connection, null);
            context.getInput().set("OrderLineItems", "[{\"name\":\"Tea\",\"quantity\":\"1\",\"base_price_money\":{\"amount\":100,\"currency\":\"USD\"}}]");
            context.getInput().set("locationId", location);
            context.getInput().set("AutoCharge", "true");
            context.getInput().set("CardNonce", "cnon:card");
            new SquareOrderCreator().configure(context);
            // Each new payment id is put at the front, so the list ends up newest first, matching
            // CreatedAt DESC.
            payments.add(0, context.getOutputRows().get(0).get("PaymentId"));
        }
        // Payments from both locations come back as one list sorted across locations, not location
        // by location.
        assertEquals(payments, column(run("SELECT Id FROM Payments ORDER BY CreatedAt DESC"), "Id"));
    }

    /** The id of the object the stand-in makes from the body (for objects the connector does not insert). */
    private String post(String path, String body) throws Exception
    {
        // The request carries a bearer token directly, separate from the connection's token.
        java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder(java.net.URI.create(server.getBaseUrl() + path)).header("Authorization", "Bearer t").POST(java.net.http.HttpRequest.BodyPublishers.ofString(body)).build();
        // The leading .* is greedy, so this keeps the value of the last "id" in the body; it also
        // needs the body on one line, since . does not match line breaks.
        return java.net.http.HttpClient.newHttpClient().send(request, java.net.http.HttpResponse.BodyHandlers.ofString()).body().replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
    }

    @Test
    void filtersTheApiDoesNotServeLeaveTheReadToTheParent() throws Exception
    {
        String main = run("INSERT INTO Locations (Name) VALUES ('Main')")[0].get("Id");
        String second = run("INSERT INTO Locations (Name) VALUES ('Second')")[0].get("Id");
        String first = run("INSERT INTO Payments (SourceId, AmountMoneyAmount, AmountMoneyCurrency) VALUES ('cnon:card', 250, 'USD')")[0].get("Id");
        // This payment is posted straight to the second location, which the connection's
        // LocationId does not point to.
        String other = post("payments", "{\"source_id\":\"cnon:card\",\"amount_money\":{\"amount\":300,\"currency\":\"USD\"},\"location_id\":\"" + second + "\"}");
        connection.setProperty("LocationId", main);
        // A filter on Id that the API cannot serve is applied after reading through every
        // location, so the payment at Second is found even though LocationId names Main.
        assertEquals(List.of(first, other), column(run("SELECT Id FROM Payments WHERE Id IN ('" + first + "', '" + other + "')"), "Id"));
        String started = post("subscriptions", "{}");
        String paused = post("subscriptions", "{}");
        // Each subscription gets one event, START for the first and PAUSE for the second.
        post("subscriptions/" + started + "/events", "{\"subscription_event_type\":\"START\"}");
        post("subscriptions/" + paused + "/events", "{\"subscription_event_type\":\"PAUSE\"}");
        // Subscription events are read through their subscriptions, and the rows follow the order
        // of the IN list.
        assertEquals(List.of(started + " START", paused + " PAUSE"), lines(run("SELECT SubscriptionId, SubscriptionEventType FROM SubscriptionEvents WHERE SubscriptionId IN ('" + started + "', '" + paused + "')"), "SubscriptionId", "SubscriptionEventType"));
    }

    @Test
    void aBatchRetrieveAnswersAtOnceAndALimitBelowOneIsRefused() throws Exception
    {
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The orders are posted straight to the server under location L1.
            orders.add(post("orders", "{\"order\":{\"location_id\":\"L1\"}}"));
        }
        connection.setProperty("PageSize", "1");
        // PageSize 1 does not split the batch retrieve: both orders come back from one call.
        assertEquals(orders.subList(0, 2), column(run("SELECT Id FROM Orders WHERE Id IN ('" + orders.get(0) + "', '" + orders.get(1) + "')"), "Id"));
        // Payments are read per location, so a location is created before the read.
        run("INSERT INTO Locations (Name) VALUES ('Main')");
        connection.setProperty("PageSize", "0");
        // PageSize 0 reaches the server, which answers 400, and the message contains "[400]".
        assertTrue(assertThrows(QueryException.class, () -> run("SELECT Id FROM Payments")).getMessage().contains("[400]"));
    }

    @Test
    void localFiltersAndSortsCompareValuesByType() throws Exception
    {
        run("INSERT INTO Locations (Name) VALUES ('Main')");
        for (int amount : new int[]{1000, 120, 560, 90}) {
            run("INSERT INTO Payments (SourceId, AmountMoneyAmount, AmountMoneyCurrency) VALUES ('cnon:card', " + amount + ", 'USD')");
        }
        // The amounts sort as numbers; as text they would sort 1000, 120, 560, 90.
        assertEquals(List.of("90", "120", "560", "1000"), column(run("SELECT AmountMoneyAmount FROM Payments ORDER BY AmountMoneyAmount"), "AmountMoneyAmount"));
        Record payment = run("SELECT Id, CreatedAt FROM Payments")[0];
        // A CreatedAt filter equal to the stored text matches exactly one payment.
        assertEquals(List.of(payment.get("Id")), column(run("SELECT Id FROM Payments WHERE CreatedAt = '" + payment.get("CreatedAt") + "'"), "Id"));
        // Only the first ten characters, the date part, match nothing, so the comparison is on the
        // whole timestamp.
        assertEquals(0, run("SELECT Id FROM Payments WHERE CreatedAt = '" + payment.get("CreatedAt").substring(0, 10) + "'").length);
        for (String row : new String[]{"('A-1', 10)", "('B-2', 3)", "('C-3', 7)", "('D-4', 12)"}) {
            // Qty is written without quotes, so the temp table holds numbers.
            run("INSERT INTO Stock#TEMP (Sku, Qty) VALUES " + row);
        }
        // By Qty descending the order is D-4 (12), A-1 (10), C-3 (7), B-2 (3), and LIMIT 2 keeps
        // the first two.
        assertEquals(List.of("D-4", "A-1"), column(run("SELECT Sku FROM Stock#TEMP ORDER BY Qty DESC LIMIT 2"), "Sku"));
    }

    @Test
    void tokenRequestsSaveTheTokensWithExpiresIn(@TempDir Path folder) throws Exception
    {
        // A verifier and a settings file path are set so GetOAuthAccessToken can exchange the code
        // and save the tokens to that file.
        connection.setProperty("OAuthVerifier", "code-1");
        connection.setProperty("OAuthSettingsLocation", folder.resolve("oauth.txt").toString());
        RequestContext context = new RequestContext(connection, null);
        new OAuthHandler().run(context, "GetOAuthAccessToken");
        String first = connection.getProperty("OAuthAccessToken");
        String merchant = connection.getProperty("MerchantId");
        // ExpiresIn must be within 60 seconds of 30 days, 2,592,000 seconds, allowing for time
        // passing during the test.
        assertTrue(Math.abs(Long.parseLong(connection.getProperty("ExpiresIn")) - 30 * 24 * 3600) < 60, connection.getProperty("ExpiresIn"));
        // The saved file holds the same access token that was set on the connection.
        assertTrue(Files.readString(folder.resolve("oauth.txt")).contains("OAuthAccessToken=" + first));
        new OAuthHandler().run(new RequestContext(connection, null), "RefreshOAuthAccessToken");
        // Refreshing replaces the access token and keeps MerchantId.
        assertNotEquals(first, connection.getProperty("OAuthAccessToken"));
        assertEquals(merchant, connection.getProperty("MerchantId"));
        // A refresh token the server does not know is answered with 400.
        connection.setProperty("OAuthRefreshToken", "unknown");
        QueryException refused = assertThrows(QueryException.class, () -> new OAuthHandler().run(new RequestContext(connection, null), "RefreshOAuthAccessToken"));
        assertEquals("400", ExceptionWrapper.getStatusCode(refused));
        OAuthExchange withoutExpiry = new OAuthExchange();
        Record answer = new Record();
        answer.set("access_token", "other");
        withoutExpiry.setAnswer(answer);
        // The answer has an access_token but no expires_in, and the connection's token stays as it
        // was, so such an answer is not saved.
        OAuthHandler.saveOAuthTokens(context, withoutExpiry);
        assertNotEquals("other", connection.getProperty("OAuthAccessToken"));
    }

    @Test
    void tempTableRowsReadBackInInsertionOrder() throws Exception
    {
        // A tracer is attached to the connection so each statement's execution is logged.
        TraceLogger tracer = new TraceLogger(1, null, false);
        connection.setTracer(tracer);
        run("INSERT INTO Items#TEMP (Name, Quantity) VALUES ('pear', 3)");
        // The trace opens with an Execute operation that holds the query text.
        assertTrue(tracer.getTrace().startsWith("<trace><op id=\"1\" desc=\"Execute\" phase=\"query execution\"><query>INSERT INTO Items#TEMP"), tracer.getTrace());
        run("INSERT INTO Items#TEMP (Name, Quantity) VALUES ('apple', 1)");
        run("INSERT INTO Items#TEMP (Name, Quantity) VALUES ('fig', 2)");
        // Rows of a #TEMP table come back in insertion order.
        assertEquals(List.of("pear", "apple", "fig"), column(run("SELECT * FROM Items#TEMP"), "Name"));
        // pear (3) and fig (2) pass Quantity > 1; apple (1) does not.
        assertEquals(List.of("pear", "fig"), column(run("SELECT Name FROM Items#TEMP WHERE Quantity > 1"), "Name"));
        // Sorted by Quantity descending the order is pear, fig, apple, and LIMIT 2 keeps pear and
        // fig.
        assertEquals(List.of("pear", "fig"), column(run("SELECT Name FROM Items#TEMP ORDER BY Quantity DESC LIMIT 2"), "Name"));
        // The alias Name replaces the column in the result, so REPLACE turns "pear" into "bear".
        assertEquals(List.of("bear"), column(run("SELECT REPLACE(Name, 'p', 'b') AS Name FROM Items#TEMP WHERE Name = 'pear'"), "Name"));
    }
}
