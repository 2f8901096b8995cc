/*
 * Decides which parts of a query can be sent to the remote API for the current table, and which
 * must be reported as unsupported or only partially supported. setUp must run first. It builds the
 * QueryBuilder and loads the table settings that the restriction, ORDER BY and page-limit checks
 * read later. Per-table column lists filled in the constructor map filter columns to restriction
 * kinds, and resolveRestriction consults them after the bulk-retrieve check. Gift card pruning and
 * the inventory check both inspect the filters the shared QueryBuilder has already collected, and
 * they lower the support level to Partial when a condition cannot be sent as written.
 */
package DorleLia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ApiQueryRestrictions  extends RestrictionResolver
{
    /**
     * Table settings loaded by setUp, null until then. While null, bulk restrictions are off and
     * every page limit is rejected.
     */
    private TableConfig settings = null;
    
    /**
     * Keys are lowercase table names and values are filter columns, matched ignoring case, that
     * get an Ultimate restriction. The 100 and 10 lists are consulted before this one, so a column
     * listed in more than one takes the numeric limit.
     */
    protected Hashtable<String,String[]> ultimateFields = new Hashtable<String, String[]>();
    /**
     * Columns whose IN lists are capped at 100 values. A Name filter on vendors also marks the
     * query Partial.
     */
    protected Hashtable<String,String[]> limit100Fields = new Hashtable<String, String[]>();
    protected Hashtable<String,String[]> limit10Fields = new Hashtable<String, String[]>();
    
    public ApiQueryRestrictions()
    {
       ultimateFields.put("refunds", new String[] { "LocationId", "Id" });
       ultimateFields.put("payments", new String[] { "LocationId", "CardBrand", "Id" });
       ultimateFields.put("bankaccounts", new String[] { "LocationId", "Id" });
       ultimateFields.put("invoices", new String[] { "LocationId", "Id" });
       ultimateFields.put("locationbookingprofiles", new String[] { "LocationId" });
       ultimateFields.put("giftcardactivities", new String[] { "LocationId", "Type", "GiftCardId" });
       ultimateFields.put("bookings", new String[] { "LocationId", "CustomerId", "AppointmentSegmentsTeamMemberId" });
       ultimateFields.put("customergroups", new String[] { "Id" });
       ultimateFields.put("devicecodes", new String[] { "Id", "LocationId", "ProductType", "Status" });
       ultimateFields.put("devices", new String[] { "LocationId" });
       ultimateFields.put("giftcards", new String[] { "Id", "Type", "State", "CustomerIds" });
       ultimateFields.put("paymentlinks", new String[] { "Id" });
       ultimateFields.put("subscriptions", new String[] { "Id", "LocationId" });
       ultimateFields.put("locations", new String[] { "Id" });
       ultimateFields.put("customers", new String[] { "Email", "ReferenceId", "CreationSource" });
       ultimateFields.put("payoutentries", new String[] { "PayoutId" });
       ultimateFields.put("subscriptionevents", new String[] { "SubscriptionId" });
       ultimateFields.put("cards", new String[] { "Id", "CustomerId", "ReferenceId" });
       ultimateFields.put("payouts", new String[] { "LocationId", "Status" });
       ultimateFields.put("timecards", new String[] { "Id", "LocationId", "Status" });
       ultimateFields.put("teams", new String[] { "Id", "Status", "IsOwner" });
       ultimateFields.put("merchants", new String[] { "Id" });
       ultimateFields.put("orderdiscounts", new String[] { "LocationId" });
       ultimateFields.put("orderentries", new String[] { "LocationId" });
       ultimateFields.put("orderitems", new String[] { "LocationId" });
       ultimateFields.put("orders", new String[] { "LocationId" });
       ultimateFields.put("ordertaxes", new String[] { "LocationId" });
       ultimateFields.put("checkoutlocationsettings", new String[] { "LocationId" });
       ultimateFields.put("disputeevidence", new String[] { "DisputeId" });
       ultimateFields.put("bookingcustomattributes", new String[] { "BookingId" });
       ultimateFields.put("loyaltypromotions", new String[] { "ProgramId" });
       ultimateFields.put("snippets", new String[] { "SiteId" });
       ultimateFields.put("wagesettings", new String[] { "TeamMemberId" });

       limit100Fields.put("orders", new String[] { "Id" });
       limit100Fields.put("orderitems", new String[] { "Id" });
       limit100Fields.put("timecards", new String[] { "TeamMemberId" });
       limit100Fields.put("vendors", new String[] { "Name" });
    }
    
    @Override
    public void setUp() throws QueryException
    {
        queryRequest = new QueryBuilder();
        queryRequest.initialize(connectionProps);
        
        // Settings are loaded with the provider's table definitions and handed to the builder. The
        // builder also gets the LocationId property and the PageSize property, which becomes 0
        // when it is missing or not a number.
        settings = TableSettingsLoader.load(connectionProps,connection.getSession().getProvider().getMetadata().getTableDefinitions(),true);
        
        queryRequest.setTableConfig(settings);
        ((QueryBuilder)queryRequest).setLocationIdParam(connectionProps.getProperty("LocationId"));
        queryRequest.setPageSize(StringUtils.toInt(connectionProps.getProperty("PageSize"),0));
    }
    
    @Override
    protected boolean checkFilter(Expression filter, ParameterList args)
    {
        // The base check runs first so the builder already holds this query's filters. Pruning
        // applies only to the GiftCards table, and the base result is returned unchanged.
        boolean result = super.checkFilter(filter, args);

        if ((queryRequest != null) && (StringUtils.equalsIgnoreCase(queryRequest.getTableName(), "GiftCards") == true))
            pruneFilters();

        return result;
    }

    @Override
    protected void adjustForInventory(QueryStatement query)
    {
        if (queryRequest == null)
            return;

        // A catalogobjectid filter on InventoryCounts leaves the query Partial; the filter itself
        // is not removed.
        if (StringUtils.equalsIgnoreCase(queryRequest.getTableName(), "InventoryCounts") == true)
        {
            QueryBuilder builder = (QueryBuilder) queryRequest;
            Hashtable conditions = builder.getFilters();

            if (conditions.containsKey("catalogobjectid"))
            {
                setSupportLevel(SupportLevel.Partial);
            }
        }
    }


    /**
     * Keeps a single gift card lookup key among the filters. The first key in
     * QueryBuilder.giftCardKeys order that is present in the conditions is chosen, and when none
     * is present nothing changes.
     */
    private void pruneFilters()
    {
        QueryBuilder builder = (QueryBuilder) queryRequest;
        Hashtable conditions = builder.getConditionsByName();
        String identifier = null;

        for(String id : QueryBuilder.giftCardKeys)
        {
            if (conditions.containsKey(id) == true)
            {
                identifier = id;
                break;
            }
        }

        if (identifier == null)
            return;

        // When the chosen key is id, the other gift card keys are removed but ordinary filters
        // stay. For any other key, every filter except that key is removed, so a filter that is
        // not a key survives only alongside id.
        boolean singleId = !StringUtils.equalsIgnoreCase(identifier, "id");



        for(Enumeration en = StringUtils.keys(conditions); en.hasMoreElements();)
        {
            String name = (String) en.nextElement();
            boolean isGiftCardKey = StringUtils.contains(QueryBuilder.giftCardKeys, name, true);

            if ( (isGiftCardKey == true && StringUtils.equalsIgnoreCase(name, identifier) == false) ||
                 (singleId && isGiftCardKey == false) )
            {
                // Each removed filter is recorded as an unsupported WHERE clause, and the support
                // level drops to Partial.
                builder.getFilters().remove(name);
                addUnsupported(conditions.get(name), ClauseType.Where);
                setSupportLevel(SupportLevel.Partial);
            }
        }
    }

    @Override
    protected Object resolveRestriction(Comparison comparison, TableRef table, String name) throws QueryException
    {
        // Lowered to match the lowercase keys of the column maps.
        String tableName = StringUtils.toLowerCase(table.getTableName());
        
        if (((StringUtils.equalsIgnoreCase(tableName, "giftcards") == true)) &&
            (queryRequest instanceof QueryBuilder == true))
        {
            Hashtable conditions = ((QueryBuilder) queryRequest).getConditionsByName();
            
            // A nonce or giftcardaccountnumber condition on giftcards turns off every restriction
            // for that table, so no column gets an IN cap or the Ultimate kind.
            if ((conditions.containsKey("nonce")) || (conditions.containsKey("giftcardaccountnumber")))
                return null;
        }
        
        // The order of the checks decides the kind. Bulk-retrievable columns come first, capped at
        // the settings' SELECT batch size with 100 passed to that lookup; then come the 100 list,
        // the 10 list and the Ultimate list. Example: payments CardBrand gives Ultimate with -1,
        // orders Id gives RestrictedIn 100, and an unlisted column returns null.
        if (isRestrictedBulk(name) == true)
            return new Restriction(Restriction.Kind.RestrictedIn, SquareTableWriter.maxBatchSize(settings, StatementType.SELECT,100));
        else if (limit100Fields.containsKey(tableName) && StringUtils.contains(limit100Fields.get(tableName), name, true) == true)
        {
            if ((StringUtils.equalsIgnoreCase(tableName, "vendors") == true) && (StringUtils.equalsIgnoreCase(name, "Name") == true))
                setSupportLevel(SupportLevel.Partial);

            return new Restriction(Restriction.Kind.RestrictedIn, 100);
        }
        else if (limit10Fields.containsKey(tableName) && StringUtils.contains(limit10Fields.get(tableName), name, true) == true)
            return new Restriction(Restriction.Kind.RestrictedIn, 10);
        else if (ultimateFields.containsKey(tableName) && StringUtils.contains(ultimateFields.get(tableName), name, true) == true)
            return new Restriction(Restriction.Kind.Ultimate, -1);


        return null;
    }
    
    private boolean isRestrictedBulk(String name) throws QueryException
    {
       // Bulk applies only when the settings give other:bulkRetrieve a non-empty value and the
       // column reports bulk support. An unknown column counts as not bulk.
       if ((settings == null) || (StringUtils.isEmpty(settings.getProperty("other:bulkRetrieve"))))
            return false;

        try
        {
            return columns.getColumn(name).supportsBulkRetrieve();
        }
        catch(QueryException ex)
        {
            return false;
        }
    }

    @Override
    protected boolean supportsOrderBy(OrderByItem order, ParameterList args)
    {
        try
        {
            // A column allows ORDER BY only when its other:supportsorderby property parses as
            // true. Missing values and unknown columns give false.
            String value = columns.getColumn(order.getColumnName()).getProperty("other:supportsorderby");

            return StringUtils.toBoolean(value, false);
        }
        catch (QueryException e)
        {
            return false;
        }
    }

    @Override
    protected boolean checkTable(ColumnSource source, ParameterList args)
    {
        // Wildcards and function columns are skipped, and nothing is looked up when the column
        // list is empty. A failed lookup of a named column is stored in lastError rather than
        // changing the result, which still comes from the base check.
        if (((source instanceof WildcardColumn) == false) &&
            ((source instanceof FunctionColumn) == false) &&
             (columns.size() > 0))
        {
            String columnName = source.getName();

            try
            {
                columns.getColumn(columnName);
            }
            catch(Exception ex)
            {
                lastError = ex;
            }
        }

        return super.checkTable(source, args);
    }
    
    @Override
    protected boolean isWithinPageLimit(Expression limit)
    {
        try
        {
            // A table flagged other:limitNotSupported never accepts LIMIT.
            if (StringUtils.toBoolean(settings.getProperty("other:limitNotSupported"), false))
                return false;
            
            // The LIMIT expression is evaluated to an int, or 0 when it cannot be converted.
            int value = limit.evaluate().toInt(0);

            // CustomerGroups rejects limits of 7 or less.
            if (StringUtils.equalsIgnoreCase(settings.getName(), "CustomerGroups") && value <= 7)
                return false;
            
            // The cap is the pagesize property, 500 when absent, lowered to other:pageSizeMaxValue
            // when that is smaller. Example: no pagesize and a maximum of 100 give a cap of 100,
            // so LIMIT 150 is rejected and LIMIT 50 is accepted.
            int requestedSize = StringUtils.toInt(connectionProps.getProperty("pagesize"),500);
            int pageSize = StringUtils.toInt(settings.getProperty("other:pageSizeMaxValue"),requestedSize);

            if (requestedSize > pageSize)
                requestedSize = pageSize;
            
            if (value > requestedSize)
                return false;

            return true;
        }
        catch(Exception ex)
        {
            // Any exception, including one caused by settings still being null before setUp,
            // rejects the limit.
            return false;
        }
    }

}
