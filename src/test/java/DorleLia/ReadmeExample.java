/*
 * Runs a series of statements and then the order creator through one ConnectionInfo, printing each
 * statement and the rows it returns. Ids from the inserts feed later steps: the new location's Id
 * becomes a connection property, and the two customer Ids fill a temp table that drives a DELETE
 * ... WHERE EXISTS. The line-item temp table is then named as input to the order creator, and its
 * output rows are printed the same way.
 */
package DorleLia;

import java.util.Map;

/**
 * The README's example: a few statements and CreateOrder with AutoCharge, run through the library
 * against the Square API stand-in, printing what comes back. The argument is the stand-in's base
 * URL (such as http://127.0.0.1:8080/v2/); without one a stand-in is started on a free port.
 */
public class ReadmeExample
{
    public static void main(String[] args) throws Exception
    {
        // With no argument a server is started on port 0, which takes any free port; only a server
        // started here is stopped in the finally block.
        SquareApiServer server = args.length > 0 ? null : SquareApiServer.start(0);
        try {
            ConnectionInfo connection = new ConnectionInfo(Map.of("BaseURL", server == null ? args[0] : server.getBaseUrl(), "OAuthAccessToken", "example-token"));
            // Reads Id from the first row the insert returns, so the insert must give back at
            // least one row.
            connection.setProperty("LocationId", run(connection, "INSERT INTO Locations (Name) VALUES (?)", "Main")[0].get("Id"));
            String ann = run(connection, "INSERT INTO Customers (GivenName, ReferenceId) VALUES (?, ?)", "Ann", "R1")[0].get("Id");
            String bob = run(connection, "INSERT INTO Customers (GivenName, ReferenceId) VALUES (?, ?)", "Bob", "R2")[0].get("Id");
            run(connection, "SELECT Id, GivenName FROM Customers WHERE ReferenceId = ?", "R1");
            // Temp tables are kept on the connection, so these rows are visible to the DELETE that
            // follows.
            run(connection, "INSERT INTO Gone#TEMP (Id) VALUES (?)", ann);
            run(connection, "INSERT INTO Gone#TEMP (Id) VALUES (?)", bob);
            run(connection, "DELETE FROM Customers WHERE EXISTS SELECT Id FROM Gone#TEMP");
            // The amount is passed as the Integer 350, while the other values are strings.
            run(connection, "INSERT INTO Lines#TEMP (Name, Quantity, BasePriceMoneyAmount, BasePriceMoneyCurrency) VALUES (?, ?, ?, ?)", "Tea", "2", 350, "USD");

            RequestContext context = new RequestContext(connection, null);
            context.getInput().set("OrderLineItems", "Lines#TEMP");
            context.getInput().set("AutoCharge", "true");
            context.getInput().set("CardNonce", "cnon:card-nonce-ok");
            // The input names the temp table filled above, so the order is built from the rows
            // inserted into it.
            new SquareOrderCreator().configure(context);
            System.out.println("CreateOrder OrderLineItems=Lines#TEMP AutoCharge=true CardNonce=cnon:card-nonce-ok");
            print(context.getOutputRows().toArray(new Record[0]));
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static Record[] run(ConnectionInfo connection, String sql, Object... values) throws Exception
    {
        // Prints the SQL, followed by the bound values when there are any.
        System.out.println(sql + (values.length > 0 ? "  " + java.util.Arrays.toString(values) : ""));
        // Binds the values to the ? placeholders in order, compiles and runs the query, then
        // prints and returns the rows so callers can take Ids from them.
        return print(connection.getTableAccess().executeQuery(QueryParser.parse(sql, values).compile()).getRecords().toArray(new Record[0]));
    }

    private static Record[] print(Record[] rows)
    {
        for (Record row : rows) {
            StringBuilder line = new StringBuilder("   ");
            for (String name : row.getKeys()) {
                // Columns are printed in the order getKeys returns them.
                line.append(' ').append(name).append('=').append(row.get(name));
            }
            System.out.println(line);
        }
        return rows;
    }
}
