/*
 * Tests order creation through SquareOrderCreator.configure against a SquareApiServer that is
 * started fresh before each test. Setup inserts a Main location, makes its id the connection's
 * LocationId, and fills Items#TEMP with Tea (2 × 350) and Cake (1 × 500) in USD. createOrder
 * copies name/value pairs into the request input, runs the creator, requires exactly one output
 * row and returns it, while orders() reads back the orders the server holds. The tests check
 * totals, charging, discount and tax arithmetic, and refusals that leave no order behind.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CreateOrder against the API stand-in: line items from a #TEMP table, with and without
 * AutoCharge, with discounts from #TEMP tables, and the checks made before any order.
 */
class SquareOrderTest
{
    private SquareApiServer server;
    private ConnectionInfo connection;

    @BeforeEach
    void start() throws Exception
    {
        server = SquareApiServer.start(0);
        connection = new ConnectionInfo(Map.of("BaseURL", server.getBaseUrl(), "OAuthAccessToken", "token-1"));
        // The location is created first because the connection starts without a LocationId, and
        // its id is then set so later orders have one.
        connection.setProperty("LocationId", SqlExecutor.executeQuery("INSERT INTO Locations (Name) VALUES ('Main')", connection)[0].get("Id"));
        SqlExecutor.executeQuery("INSERT INTO Items#TEMP (Name, Quantity, BasePriceMoneyAmount, BasePriceMoneyCurrency) VALUES ('Tea', '2', 350, 'USD')", connection);
        SqlExecutor.executeQuery("INSERT INTO Items#TEMP (Name, Quantity, BasePriceMoneyAmount, BasePriceMoneyCurrency) VALUES ('Cake', '1', 500, 'USD')", connection);
    }

    @AfterEach
    void stop()
    {
        server.stop();
    }

    private Record createOrder(String... inputs) throws QueryException
    {
        RequestContext context = new RequestContext(connection, null);
        // Inputs come in name, value pairs, so the array must have an even length.
        for (int i = 0; i < inputs.length; i += 2) {
            context.getInput().set(inputs[i], inputs[i + 1]);
        }
        new SquareOrderCreator().configure(context);
        // Exactly one output row is required for each order request.
        assertEquals(1, context.getOutputRows().size());
        return context.getOutputRows().get(0);
    }

    private Record[] orders() throws QueryException
    {
        return SqlExecutor.executeQuery("SELECT Id, State, TotalMoneyAmount FROM Orders", connection);
    }

    @Test
    void createOrderFromTempLineItems() throws Exception
    {
        Record row = createOrder("OrderLineItems", "Items#TEMP", "ReferenceId", "R7");
        // Without AutoCharge the output has only these three keys and no PaymentId.
        assertEquals(List.of("Success", "OrderId", "Charged"), List.of(row.getKeys()));
        assertEquals("false", row.get("Charged"));
        Record[] orders = orders();
        assertEquals(1, orders.length);
        assertEquals(row.get("OrderId"), orders[0].get("Id"));
        // The total is 2 × 350 + 1 × 500 = 1200.
        assertEquals("1200", orders[0].get("TotalMoneyAmount"));
        // An order that was not charged stays OPEN.
        assertEquals("OPEN", orders[0].get("State"));
    }

    @Test
    void autoChargePaysTheOrderTotal() throws Exception
    {
        Record row = createOrder("OrderLineItems", "Items#TEMP", "AutoCharge", "true", "CardNonce", "cnon:card-1");
        assertEquals("true", row.get("Charged"));
        Record[] payments = SqlExecutor.executeQuery("SELECT Id, OrderId, AmountMoneyAmount, Status FROM Payments", connection);
        // The payment is linked to the new order, takes the whole total of 1200, and is COMPLETED.
        assertEquals(List.of(row.get("PaymentId"), row.get("OrderId"), "1200", "COMPLETED"), List.of(payments[0].get("Id"), payments[0].get("OrderId"), payments[0].get("AmountMoneyAmount"), payments[0].get("Status")));
        // Once charged, the order itself becomes COMPLETED.
        assertEquals("COMPLETED", orders()[0].get("State"));
    }

    @Test
    void autoChargeWithoutACardFailsBeforeAnyOrder() throws Exception
    {
        // AutoCharge with a CustomerId but no CardNonce is refused with code 393220.
        QueryException error = assertThrows(QueryException.class, () -> createOrder("OrderLineItems", "Items#TEMP", "AutoCharge", "true", "CustomerId", "C1"));
        assertEquals(393220, error.getCode());
        // The check runs before any order is created, so none exists.
        assertEquals(0, orders().length);
    }

    @Test
    void lineItemDiscountsFollowTheOrderDiscounts() throws Exception
    {
        // The line's Discounts names another #TEMP table, filled in the next statement before the
        // order is created.
        SqlExecutor.executeQuery("INSERT INTO Lines#TEMP (Name, Quantity, BasePriceMoneyAmount, BasePriceMoneyCurrency, Discounts) VALUES ('Tea', '2', 500, 'USD', 'ItemDiscounts#TEMP')", connection);
        SqlExecutor.executeQuery("INSERT INTO ItemDiscounts#TEMP (discount_uid, name, percentage) VALUES ('d1', 'Ten off', '10')", connection);
        SqlExecutor.executeQuery("INSERT INTO OrderDiscounts#TEMP (DiscountName, DiscountAmountMoneyAmount, DiscountAmountMoneyCurrency) VALUES ('Flat', 100, 'USD')", connection);
        createOrder("OrderLineItems", "Lines#TEMP", "OrderDiscounts", "OrderDiscounts#TEMP", "OrderTaxName", "VAT", "OrderTaxPercentage", "5");
        // 1000 less 100 and 10% of 1000, plus 5% tax on the 800 left
        assertEquals("840", orders()[0].get("TotalMoneyAmount"));
    }

    @Test
    void lineItemsWithoutQuantityAreRefused() throws Exception
    {
        // The line has a name and catalog id but no Quantity.
        SqlExecutor.executeQuery("INSERT INTO NoQuantity#TEMP (Name, CatalogObjectId) VALUES ('Tea', 'C1')", connection);
        QueryException error = assertThrows(QueryException.class, () -> createOrder("OrderLineItems", "NoQuantity#TEMP"));
        // The missing quantity is refused with code 393218, and no order is created.
        assertEquals(393218, error.getCode());
        assertEquals(0, orders().length);
    }

    @Test
    void noLocationIdIsRefused() throws Exception
    {
        // Removing the property from the connection's map, rather than setting it empty, leaves no
        // LocationId at all.
        connection.getProperties().remove("LocationId");
        QueryException error = assertThrows(QueryException.class, () -> createOrder("OrderLineItems", "Items#TEMP"));
        // Without a LocationId the order is refused with code 327683.
        assertEquals(327683, error.getCode());
    }
}
