/*
 * Checks how parsed SQL becomes requests to the Square API. QueryBuilder yields the method, the
 * path with its query string, and the JSON body. ApiQueryRestrictions splits WHERE and LIMIT
 * between what the API serves and what is left for local evaluation. LocationForeignKeys picks a
 * parent table to iterate over, and JsonBodyBuilder and OperationRouter cover bodies built from
 * paths and named operations. The builder and plan helpers carry each SQL text through parse,
 * schema lookup and build or resolve, so each test only compares outcomes. Expected strings pin
 * the exact order of keys and parameters, so a change of order breaks them even when the request
 * means the same.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SquareRequestTest {

    @Test
    void endpointTableGivesPathsPerTableAndOperation() {
        // The static endpoint map is filled here before it is read. It is keyed by the lower-case
        // table name, and an unknown table or an operation without an endpoint gives null, not an
        // empty array.
        EndpointRegistry.initEndpoints();
        assertArrayEquals(new String[]{"bank-accounts", "bank-accounts/{id}"},
                EndpointRegistry.endpoints.get("bankaccounts").get(StatementType.SELECT));
        assertNull(EndpointRegistry.endpoints.get("nosuchtable"));
        assertNull(EndpointRegistry.endpoints.get("bankaccounts").get(StatementType.DELETE));
    }

    /**
     * Runs the whole build in a fixed order: parse, table metadata for the statement's table,
     * table config, location, page size, then build. getPath, buildPostBody and the flags are read
     * only after build. Any QueryException from parsing or building reaches the caller, which the
     * refusal tests rely on.
     */
    static QueryBuilder builder(String sql, String locationId) throws Exception {
        SqlStatement statement = QueryParser.parse(sql);
        TableMetadata table = SchemaMetadata.getInstance().getTable(statement.getTableName());
        QueryBuilder builder = new QueryBuilder(statement, table, statement.getStatementType());
        builder.setTableConfig(table.getConfig());
        builder.setLocationIdParam(locationId);
        // The expected Payments paths below still carry limit=100 and the Orders body carries
        // limit 300, so this 1000 does not become the per-request limit in those cases.
        builder.setPageSize(1000);
        builder.build();
        return builder;
    }

    @Test
    void selectBuildsPathQueryStringAndDateParameters() throws Exception {
        QueryBuilder builder = builder("SELECT * FROM Payments WHERE LocationId = 'L1' AND CreatedAt > '2024-01-01'", "LOC");
        assertFalse(builder.requiresPostMethod());
        // The exclusive bound > '2024-01-01' becomes begin_time at the next midnight,
        // 2024-01-02T00:00:00.000+0000, with ':' and '+' percent-encoded. location_id takes L1
        // from the WHERE clause rather than the LOC passed in, and the parameters come out as
        // begin_time, limit, location_id.
        assertEquals("payments?begin_time=2024-01-02T00%3A00%3A00.000%2B0000&limit=100&location_id=L1", builder.getPath());
    }

    @Test
    void postTableSendsFiltersInItsBody() throws Exception {
        QueryBuilder builder = builder("SELECT * FROM Orders WHERE LocationId IN ('A', 'B') AND State = 'OPEN'", "LOC");
        assertTrue(builder.requiresPostMethod());
        assertEquals("orders/search", builder.getPath());
        // The IN list becomes location_ids A and B in place of the BLOC argument. The State filter
        // nests under query.filter.state_filter, the limit is 300, and the cursor argument is
        // appended last.
        assertEquals("{\"limit\":300,\"location_ids\":[\"A\",\"B\"],\"query\":{\"filter\":{\"state_filter\":{\"states\":[\"OPEN\"]}}},\"cursor\":\"c1\"}",
                builder.buildPostBody("BLOC", "c1"));
        // the URL's page size and sort order have no column and stay out of a body
        assertEquals("{\"limit\":100}", builder("SELECT * FROM Payments ORDER BY CreatedAt DESC", "LOC").buildPostBody(null, null));
    }

    @Test
    void idFilterPicksTheIdTemplateWithoutPaging() throws Exception {
        // The key filter is recognized with its operands reversed, and the space in 'P 1' is
        // encoded as %20 inside the path segment.
        QueryBuilder builder = builder("SELECT * FROM Payments WHERE 'P 1' = Id", "LOC");
        assertEquals("payments/P%201", builder.getPath());
        // The expected path above has no limit parameter, matching a lookup by key that is not
        // paged.
        assertTrue(builder.hasKeyLookup);
    }

    @Test
    void giftCardNonceUsesItsLookupEndpointAlone() throws Exception {
        QueryBuilder builder = builder("SELECT * FROM GiftCards WHERE Nonce = 'n1' AND Type = 'DIGITAL'", null);
        // The Nonce filter alone selects the lookup endpoint. Type shows up neither in the path
        // nor in the body, and the null location adds nothing.
        assertEquals("gift-cards/from-nonce", builder.getPath());
        assertEquals("{\"nonce\":\"n1\"}", builder.buildPostBody(null, null));
    }

    @Test
    void upperDateBoundInTheFutureIsRefused() {
        // A <= bound later than the current date is refused while building, before any request is
        // made; only the numeric code is compared.
        QueryException error = assertThrows(QueryException.class, () -> builder("SELECT * FROM Payments WHERE CreatedAt <= '2999-01-01'", null));
        assertEquals(393220, error.getCode());
    }

    /**
     * Resolves restrictions for one statement. The cast limits this helper to SELECT statements.
     */
    static ApiQueryRestrictions plan(String sql, java.util.Map<String, String> properties) throws Exception {
        ApiQueryRestrictions planner = new ApiQueryRestrictions();
        planner.resolve(new Connection(properties), (SelectStatement)QueryParser.parse(sql));
        return planner;
    }

    @Test
    void plannerSaysWhatTheApiServes() throws Exception {
        // With PageSize 200 and LIMIT 1000, the LocationId equality is served as an Ultimate
        // restriction, while the amount comparison and the limit are left over.
        ApiQueryRestrictions planner = plan("SELECT * FROM Orders WHERE LocationId = 'L1' AND TotalMoneyAmount > 5 LIMIT 1000", java.util.Map.of("PageSize", "200"));
        // Restrictions are looked up as 'locationid' here and as 'Id' below, so the lookup accepts
        // either casing.
        assertEquals(Restriction.Kind.Ultimate, planner.getRestriction("locationid").getKind());
        ApiQueryRestrictions byKey = plan("SELECT * FROM Orders WHERE Id IN ('a', 'b') AND LocationId = 'L1'", java.util.Map.of());
        // The two key values in the IN list give a restriction limit of 100.
        assertEquals(100, byKey.getRestriction("Id").getLimit());
        // a key filter drives the request, so the other filters are left to local evaluation
        assertEquals("[LocationId = 'L1']", byKey.getUnsupported(ClauseType.Where).toString());
        assertEquals("[TotalMoneyAmount > 5]", planner.getUnsupported(ClauseType.Where).toString());
        assertEquals(SupportLevel.Partial, planner.getSupportLevel());
        // LIMIT 1000 is above PageSize 200 and stays for local evaluation as the list [1000]; the
        // next line shows that LIMIT 200, equal to the page size, leaves nothing local.
        assertEquals(java.util.List.of(1000), planner.getUnsupported(ClauseType.Limit));
        assertTrue(plan("SELECT * FROM Orders LIMIT 200", java.util.Map.of("PageSize", "200")).getUnsupported(ClauseType.Limit).isEmpty());
    }

    @Test
    void giftCardLookupLeavesOtherFiltersLocal() throws Exception {
        ApiQueryRestrictions planner = plan("SELECT * FROM GiftCards WHERE Nonce = 'n' AND Type = 'X' AND State = 'Y'", java.util.Map.of());
        // Only Nonce goes to the API. The other filters keep their SQL order in the unsupported
        // list and make the level Partial.
        assertEquals("[Type = 'X', State = 'Y']", planner.getUnsupported(ClauseType.Where).toString());
        assertEquals(SupportLevel.Partial, planner.getSupportLevel());
    }

    @Test
    void isNullIsLeftToLocalEvaluation() throws Exception {
        // IS NULL is not turned into an API filter and is kept whole for local checking.
        assertEquals("[Note IS NULL]", plan("SELECT * FROM Customers WHERE Note IS NULL", java.util.Map.of()).getUnsupported(ClauseType.Where).toString());
    }

    @Test
    void unknownWhereColumnsAndStatementKindsWithoutEndpointAreRefused() throws Exception {
        // An OR over GivenName and Nickname makes resolve throw code 393217 rather than leaving
        // the condition local.
        assertEquals(393217, assertThrows(QueryException.class, () -> plan("SELECT Id FROM Customers WHERE GivenName = 'x' OR Nickname = 'y'", java.util.Map.of())).getCode());
        QueryException delete = assertThrows(QueryException.class, () -> builder("DELETE FROM Payments WHERE Id = 'P1'", null));
        // The message names the statement kind and the table as written in the SQL.
        assertEquals("'DELETE' statement is not supported for the table 'Payments'.", delete.getMessage());
        // A table whose SELECT has no endpoint fails with 327682, the same code OperationRouter
        // gives for an unknown operation in the last test.
        assertEquals(327682, assertThrows(QueryException.class, () -> builder("SELECT * FROM InvoicePaymentRequests", null)).getCode());
    }

    @Test
    void dateEqualityIsAlsoCheckedOnTheRowsAndEmailIsRestricted() throws Exception {
        // The date equality stays in the unsupported list, so the returned rows are also compared
        // against it locally.
        assertEquals("[CreatedAt = '2024-02-15']", plan("SELECT * FROM Payments WHERE CreatedAt = '2024-02-15'", java.util.Map.of()).getUnsupported(ClauseType.Where).toString());
        assertEquals(Restriction.Kind.Ultimate, plan("SELECT * FROM Customers WHERE Email = 'a@b.c'", java.util.Map.of()).getRestriction("Email").getKind());
    }

    static LocationForeignKeys parentJoin(String sql, java.util.Map<String, String> properties) throws Exception {
        // An empty TableContext is passed, so the parent key depends only on the statement and the
        // connection properties.
        LocationForeignKeys keys = new LocationForeignKeys(new Connection(properties), new TableContext(java.util.List.of()));
        keys.visit(QueryParser.parse(sql));
        return keys;
    }

    @Test
    void paymentsWithLocationPropertyGoThroughLocations() throws Exception {
        SqlStatement select = QueryParser.parse("SELECT * FROM Payments WHERE Status = 'COMPLETED'");
        LocationForeignKeys keys = new LocationForeignKeys(new Connection(java.util.Map.of("LocationId", "L1")), new TableContext(java.util.List.of()));
        keys.visit(select);
        ForeignKey key = keys.getParentKey();
        // With a LocationId property and no key filter, Payments is read per location, through its
        // LocationId column pointing to Locations.Id.
        assertEquals("LocationId Locations Id", key.getColumn() + " " + key.getParentTable() + " " + key.getParentColumn());
        // childStatement puts the parent row's id, L2, into the statement. When its text is
        // rebuilt through builder, that id wins over the L1 given as the location parameter.
        SqlStatement child = keys.childStatement(select, "L2");
        assertEquals("payments?limit=100&location_id=L2", builder(child.toString(), "L1").getPath());
    }

    @Test
    void subscriptionEventsWithoutSubscriptionGoThroughSubscriptions() throws Exception {
        assertEquals("Subscriptions", parentJoin("SELECT * FROM SubscriptionEvents", java.util.Map.of()).getParentKey().getParentTable());
        // Each of these leaves no parent key, so the table is read directly: a SubscriptionId
        // filter, a key filter on Id, or no LocationId property.
        assertNull(parentJoin("SELECT * FROM SubscriptionEvents WHERE SubscriptionId = 'S1'", java.util.Map.of()).getParentKey());
        assertNull(parentJoin("SELECT * FROM Payments WHERE Id = 'P1'", java.util.Map.of("LocationId", "L1")).getParentKey());
        assertNull(parentJoin("SELECT * FROM Payments", java.util.Map.of()).getParentKey());
    }

    @Test
    void keyInListGoesToTheBulkRetrieveEndpoint() throws Exception {
        QueryBuilder builder = builder("SELECT * FROM CatalogItems WHERE Id IN ('a', 'b')", null);
        // Id IN on CatalogItems sets bulkRetrieve and moves the ids out of the URL into object_ids
        // of a POST body.
        assertTrue(builder.bulkRetrieve);
        assertEquals("catalog/batch-retrieve", builder.getPath());
        assertEquals("{\"object_ids\":[\"a\",\"b\"]}", builder.buildPostBody(null, null));
    }

    @Test
    void orOnSelectIsLeftToLocalEvaluation() throws Exception {
        // The OR between two locations adds no location_id, so only the default limit remains and
        // both values are left to local evaluation.
        assertEquals("payments?limit=100", builder("SELECT * FROM Payments WHERE LocationId = 'A' OR LocationId = 'B'", null).getPath());
    }

    @Test
    void bodyBuilderWritesTypedValuesAtPathsInInsertionOrder() throws Exception {
        JsonBodyBuilder body = new JsonBodyBuilder();
        // An empty builder renders as an empty string, not {}.
        assertEquals("", body.toString());
        body.setTypedValue("/json/order/line_items[1]/quantity", "2", ValueType.NUMBER);
        // Index 0 is written after index 1, yet the expected array lists it first. Positions
        // follow the index, and each index gets its own object.
        body.setTypedValue("/json/order/line_items[0]/name", "Tea", ValueType.STRING);
        // RAW_JSON text is inserted as parsed JSON, not as a quoted string.
        body.setTypedValue("/json/order/taxes", "[{\"uid\":\"t\"}]", ValueType.RAW_JSON);
        body.setTypedValue("/json/autocomplete", "true", ValueType.BOOLEAN);
        // Object keys appear in the order they were first written: order before autocomplete,
        // line_items before taxes.
        assertEquals("{\"order\":{\"line_items\":[{\"name\":\"Tea\"},{\"quantity\":2}],\"taxes\":[{\"uid\":\"t\"}]},\"autocomplete\":true}", body.toString());
        // A NUMBER that does not parse is refused while the builder is strict. After
        // setLenient(true), the same value is written as the string "x".
        assertThrows(QueryException.class, () -> body.setTypedValue("/json/n", "x", ValueType.NUMBER));
        body.setLenient(true);
        body.setTypedValue("/json/n", "x", ValueType.NUMBER);
        assertTrue(body.toString().endsWith(",\"n\":\"x\"}"));
    }

    @Test
    void namedOperationGivesMethodUrlAndMappings() throws Exception {
        RequestContext context = new RequestContext(new ConnectionInfo(new java.util.HashMap<>()), null);
        context.getInput().set("BASE_API_URL", "https://host/v2/");
        context.getInput().set("bookingid", "B7");
        RequestBuilder request = new RequestBuilder();
        // CancelBooking picks POST and a URL made of BASE_API_URL plus
        // bookings/{bookingid}/cancel. It maps Id and CurrentStatus to booking_id and
        // booking_status.
        OperationRouter.dispatch(context, "CancelBooking", request);
        assertEquals("POST", request.getMethod());
        assertEquals("https://host/v2/bookings/B7/cancel", request.getUrl());
        assertEquals("{Id=booking_id, CurrentStatus=booking_status}", request.getMappings().toString());
        // isKnownOperation accepts the lower-case name, but dispatch matches the name exactly and
        // refuses it with 327682.
        assertTrue(OperationRouter.isKnownOperation("cancelbooking"));
        QueryException unknown = assertThrows(QueryException.class, () -> OperationRouter.dispatch(context, "cancelbooking", new RequestBuilder()));
        assertEquals(327682, unknown.getCode());
        assertEquals("Unknown operation: cancelbooking", unknown.getMessage());
    }
}
