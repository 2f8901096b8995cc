/*
 * Picks the parent-table join a query on a table needs, from the table name, the columns already
 * filtered and whether a "locationid" property is set; visit records a SELECT statement's FROM
 * source before handing the statement to the base class.
 */
package DorleLia;

import java.util.ArrayList;

public class LocationForeignKeys extends ForeignKeyProvider {
	
	private RecordSource selectTable;
	
	public LocationForeignKeys(Connection conn, TableContext c) {
		super(conn, c);
	}
	
	@Override
	public void visit(SqlStatement stmt) throws QueryException {
		if (stmt.getStatementType() == StatementType.SELECT) {
			selectTable = ((SelectStatement) stmt).getFrom();
			selectFound = true;
		}
		super.visit(stmt);
	}

	// Tables that must be joined to their parent when the query lacks the parent's key
	@Override
	public ArrayList<ForeignKey> foreignKeysFor(String tableName) throws QueryException {
		ArrayList<ForeignKey> ret = new ArrayList<ForeignKey>();
		
		// Needs a non-empty locationid. OrderEntries always joins Locations, and the other order
		// tables join only when their own key column is unfiltered, e.g. "orders" without an "id"
		// filter gets LocationId to Locations.Id.
		if (StringUtils.isNotEmpty(properties.get("locationid")) &&
				(((StringUtils.equalsIgnoreCase(tableName, "Payments") || StringUtils.equalsIgnoreCase(tableName, "Orders")) && !filters.hasColumn("id")) ||
					((StringUtils.equalsIgnoreCase(tableName, "OrderItems") || StringUtils.equalsIgnoreCase(tableName, "OrderDiscounts")  || StringUtils.equalsIgnoreCase(tableName, "OrderTaxes")) && !filters.hasColumn("orderid")) ||
					StringUtils.equalsIgnoreCase(tableName, "OrderEntries"))) {
			ret.add(new ForeignKey("LocationId", "Locations", "Id"));
		} else if (StringUtils.equalsIgnoreCase(tableName, "Invoices") && !filters.hasColumn("id") && StringUtils.isNotEmpty(properties.get("locationid"))) {
			ret.add(new ForeignKey("LocationId", "Locations", "Id"));
			
		} else if (StringUtils.equalsIgnoreCase(tableName, "SubscriptionEvents") && !filters.hasColumn("subscriptionid")) {
			// Unlike the branches above, this one ignores locationid.
			ret.add(new ForeignKey("SubscriptionId", "Subscriptions", "Id"));
		}
		
		// Empty when no rule matches.
		return ret;
	}
}
