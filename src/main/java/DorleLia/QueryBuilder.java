/*
 * Translates a parsed SQL statement into a REST request. The WHERE tree is walked to collect
 * filter values keyed by URL parameter name. buildUri then picks an endpoint path from
 * EndpointRegistry, and buildPostBody writes the same filters into a JSON body for tables queried
 * with POST. Filters live in the inherited filters table and are added only through putFilter,
 * which adds a number to the key when a name is already taken. Flags set while conditions are
 * accepted feed buildUri, which sets usesPost, giftCardLookup, bulkRetrieve and limitNotSupported;
 * buildPostBody reads these, so buildUri must run first. Settings come from "other:" properties on
 * the statement and on each column.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class QueryBuilder
  extends BaseQueryBuilder
{
  /**
   * Parameter name that marks a primary-key filter; detectKeyParameter and findPrimaryKeyValue
   * compare filter names with it case-insensitively.
   */
  private String primaryKeyName = "id";
  /**
   * Set by scanLocationFilter when the WHERE clause holds LocationId = value and
   * other:locationIdInUrl is on. With other:locationIdPriorityOverKey it makes key comparisons be
   * rejected and keeps the LocationId filter.
   */
  private boolean hasLocationIdEqual;
  /**
   * Becomes true once a key filter names a single resource, and never goes back to false. While
   * true, other:postMethodForSelect no longer forces POST.
   */
  public Boolean hasKeyLookup = Boolean.valueOf(false);
  /**
   * Raw value of a LocationId = or IN comparison. When it is set, applyDefaults does not add the
   * default locationIdParam filter.
   */
  private String locationIdFilterValue;
  /**
   * Filled only for the GiftCards table, mapping each accepted column name in lower case to its
   * condition.
   */
  protected Hashtable<String, Condition> conditionsByName = new Hashtable();
  /**
   * Guards the one-time location scan, since acceptCondition recurses and calls
   * applyLocationFilter at every level.
   */
  private boolean conditionsApplied;
  /**
   * Accumulates the JSON body across applyOrderBy and buildPostBody, with values addressed by
   * paths such as /json/limit.
   */
  private JsonBodyBuilder bodyBuilder = new JsonBodyBuilder();
  private String locationIdParam;
  /**
   * Stays null until buildUri reads other:limitNotSupported, and buildPostBody unboxes it.
   */
  private Boolean limitNotSupported;
  public boolean bulkRetrieve = false;
  private boolean orderTypeTable = false;
  private boolean usesPost = false;
  private boolean giftCardLookupTable = false;
  private boolean giftCardLookup = false;
  /**
   * -1 means no gift card lookup. Otherwise it is 3 for a nonce lookup or 2 for an account-number
   * lookup, used as an index into the endpoint path array.
   */
  private int giftCardLookupIndex = -1;
  /**
   * On GiftCards, filters on these names are still accepted after a key filter has been seen (see
   * isIgnoredKey).
   */
  public static final String[] giftCardKeys = { "nonce", "giftcardaccountnumber", "id" };
  /**
   * Becomes true when the WHERE clause compares a key column with an operator the column supports.
   * From then on, acceptComparison rejects comparisons on non-key columns.
   */
  private boolean keyFiltered;
  /**
   * orderIdFilterSet is raised while comparisons are accepted and suppresses the location_ids body
   * field. orderIdFilterSeen is raised in buildUri and switches the array LocationId field to a
   * single location_id.
   */
  private boolean orderIdFilterSet  = false, orderIdFilterSeen = false;
  
  public QueryBuilder() {}
  
  public QueryBuilder(SqlStatement table, TableMetadata columnsMetaData, StatementType operation)
  {
    this.table = table;
    this.columns = columnsMetaData;
    this.operation = operation;
    this.tableName = table.getTableName();
  }
  
  @Override
  public void setPageSize(int pageSize)
  {
    try
    {
      int maxPageSize = StringUtils.toInt(this.properties.getProperty("other:pageSizeMaxValue"), 500);
      if (pageSize < maxPageSize) {
        this.pageSize = pageSize;
      } else {
        this.pageSize = maxPageSize;
      }
    }
    catch (QueryException ex)
    {
      this.pageSize = pageSize;
    }
  }
  
  @Override
  public String buildUri()
    throws QueryException
  {
    String resultURI = "";
    // Endpoints are keyed by lower-cased table name, then by statement type. A missing table or
    // operation raises the "not supported" error below.
    EndpointRegistry.initEndpoints();
    if (EndpointRegistry.endpoints.get(this.tableName.toLowerCase()) == null || EndpointRegistry.endpoints.get(this.tableName.toLowerCase()).get(this.operation) == null) {
      throw ErrorFactory.create(327682, "'{0}' statement is not supported for the table '{1}'.", new Object[] { this.operation.toString(), this.tableName });
    }
    // Fixed indexes in this array are used further down: 1 for order key lookups, and 2 or 3 for
    // gift card lookups.
    String[] EndPoints = EndpointRegistry.endpoints.get(this.tableName.toLowerCase()).get(this.operation);
    
    orderTypeTable = StringUtils.toBoolean(this.properties.getProperty("other:orderTypeTable"), false);
    giftCardLookupTable = StringUtils.toBoolean(this.properties.getProperty("other:giftCardLookupTable"), false);
    // When both keys are present, nonce wins over giftcardaccountnumber because it is tested
    // first.
    if ((giftCardLookupTable) && (this.operation == StatementType.SELECT))
    {
      if (this.filters.containsKey("nonce")) {
        giftCardLookupIndex = 3;
      } else if (this.filters.containsKey("giftcardaccountnumber")) {
        giftCardLookupIndex = 2;
      }
      if (giftCardLookupIndex > -1)
      {
        giftCardLookup = true;
        hasKeyLookup = Boolean.valueOf(true);
        // only the gift card lookup key stays as a filter
        String keepTheKey = giftCardLookupIndex == 3 ? "nonce" : "giftcardaccountnumber";
        // Keys are collected first and removed afterwards, so the table is not changed while its
        // keys are being walked.
        ArrayList<String> keysToRemove = new ArrayList();
        Enumeration<String> filterKeys = this.filters.keys();
        while (filterKeys.hasMoreElements())
        {
          String currentKey = filterKeys.nextElement();
          if (!StringUtils.equalsIgnoreCase(currentKey, keepTheKey)) {
            keysToRemove.add(currentKey);
          }
        }
        for (String s : keysToRemove)
        {
          this.filters.remove(s);
        }
      }
    }
    // Must run after the gift card block, because requiresPostMethod reads giftCardLookup, and
    // after the key lookup is known, because it reads hasKeyLookup (a bulk IN list is none).
    // bulkRetrieve is read here before applyDefaults recomputes it below.
    if (!hasBulkFilter()) {
      detectKeyParameter();
    }
    // requiresPostMethod reads the gift card and key lookup flags settled above.
    this.usesPost = requiresPostMethod();
    this.limitNotSupported = StringUtils.toBoolean(this.properties.getProperty("other:limitNotSupported"), false);
    // A non-SELECT statement on a table whose text contains "temp" (case-insensitive) uses the
    // single path in "other:bulk" plus the operation's text, when that property is set.
    if ((this.operation != StatementType.SELECT) && (CatalogChecks.isTableStatement(this.table)) && (StringUtils.contains(this.table.toString(), "temp", true)) && (!StringUtils.isEmpty(this.properties.getProperty("other:bulk" + this.operation)))) {
      EndPoints = new String[] { this.properties.getProperty("other:bulk" + this.operation) };
    }
    if (this.operation == StatementType.SELECT)
    {
      // Recomputes bulkRetrieve and may add limit and default LocationId filters before the URI is
      // built.
      applyDefaults();
      if (this.bulkRetrieve) {
        // A bulk retrieve returns the configured path unchanged, without building it from the
        // filters.
        return this.properties.getProperty("other:bulkRetrieve");
      }
      resultURI = buildEndpointUri(this.filters, EndPoints, true, false, true, !this.usesPost, false, false, this.uriOptions);
      if (this.orderTypeTable)
      {
        Enumeration<String> filterKeys = this.filters.keys();
        while (filterKeys.hasMoreElements())
        {
          String currentKey = filterKeys.nextElement();
          // Orders filtered by id, or OrderItems, OrderDiscounts or OrderTaxes filtered by
          // orderid, switch to the second endpoint path. If several keys match, the last one
          // enumerated decides the URI.
          boolean isOrdersId = (StringUtils.equalsIgnoreCase(this.tableName, "Orders")) && (StringUtils.equalsIgnoreCase(currentKey, "id"));
          boolean isOrderItemId = ((StringUtils.equalsIgnoreCase(this.tableName, "OrderItems")) || StringUtils.equalsIgnoreCase(this.tableName, "OrderDiscounts") || StringUtils.equalsIgnoreCase(this.tableName, "OrderTaxes")) && (StringUtils.equalsIgnoreCase(currentKey, "orderid"));
          if (isOrdersId || isOrderItemId)
          {
            String[] resourcePaths;
            if (isOrderItemId) {
              orderIdFilterSeen = true;
            }
            resourcePaths = new String[]{EndPoints[1]};
            resultURI = buildEndpointUri(this.filters, resourcePaths, true, false, true, false, false, false, this.uriOptions);
          }
        }
      }
      else if (this.giftCardLookup)
      {
        // giftCardLookupIndex is 2 or 3 here, set in the gift card block above.
        String[] resourcePaths = new String[] { EndPoints[this.giftCardLookupIndex] };
        resultURI = buildEndpointUri(this.filters, resourcePaths, true, false, true, false, false, false, this.uriOptions);
      }
    }
    else if ((this.operation == StatementType.DELETE) || (this.operation == StatementType.UPDATE) || (this.operation == StatementType.INSERT))
    {
      resultURI = buildModifyEndpointUri(this.filters, EndPoints, true, false, true, false, false, false, false, this.uriOptions);
    }
    return resultURI;
  }
  
  /**
   * Certain order and inventory tables always use POST, as do gift card lookups and bulk
   * retrieves. Any other table uses POST only when other:postMethodForSelect is on and no key
   * lookup was found.
   */
  public boolean requiresPostMethod()
    throws QueryException
  {
    return (StringUtils.equalsIgnoreCase(this.tableName, "Orders")) ||
    		(StringUtils.equalsIgnoreCase(this.tableName, "OrderItems")) ||
    		(StringUtils.equalsIgnoreCase(this.tableName, "OrderDiscounts")) ||
    		(StringUtils.equalsIgnoreCase(this.tableName, "OrderTaxes")) ||
    		(StringUtils.equalsIgnoreCase(this.tableName, "OrderEntries")) ||
        (StringUtils.equalsIgnoreCase(this.tableName, "InventoryChanges")) ||
        (this.giftCardLookup) || 
        (this.bulkRetrieve) || ((StringUtils.toBoolean(this.properties.getProperty("other:postMethodForSelect"), false)) && (!this.hasKeyLookup.booleanValue()));
  }
  
  @Override
  public boolean acceptCondition(Condition condition, ArrayList<FilterValue> pNegatedConditions,boolean pShortCircuitConditioning)
    throws QueryException
  {
    // The first call scans the whole WHERE tree once for key and LocationId filters. Later
    // recursive calls return at once.
    applyLocationFilter();
    if ((condition instanceof LogicalCondition))
    {
      LogicalCondition logical = (LogicalCondition)condition;
      
      LogicalOperator operatorType = logical.getOperator();
      boolean isLeftValid = false;
      boolean isRightValid = false;
      
      // OR is descended only for DELETE and UPDATE. An OR in a SELECT or INSERT is never descended
      // and is reported as unsupported.
      boolean isSupprtOrConverted = (operatorType == LogicalOperator.Or) && ((this.operation == StatementType.DELETE) || (this.operation == StatementType.UPDATE));
      if ((operatorType == LogicalOperator.And) || (isSupprtOrConverted))
      {
        // Both sides are always visited, even when the left one fails, so each side's filters are
        // still recorded before the combined result is computed.
        isLeftValid = acceptCondition(logical.getLeft(), pNegatedConditions, pShortCircuitConditioning);
        
        isRightValid = acceptCondition(logical.getRight(), pNegatedConditions, pShortCircuitConditioning);
      }
      return (isRightValid) && (isLeftValid);
    }
    return super.acceptCondition(condition, pNegatedConditions, pShortCircuitConditioning);
  }
  
  private void applyLocationFilter()
    throws QueryException
  {
    if (this.conditionsApplied) {
      return;
    }
    this.conditionsApplied = true;
    if ((this.table == null) || (this.table.getWhere() == null)) {
      return;
    }
    // LocationId equality is looked for only when other:locationIdInUrl is on.
    boolean checkForIgnore = (this.properties != null) && (StringUtils.toBoolean(this.properties.getProperty("other:locationIdInUrl"), false));
    scanLocationFilter(this.table.getWhere(), checkForIgnore);
  }
  
  private void scanLocationFilter(Condition condition,boolean checkForIgnore)
  {
    // Stops once a key filter is known and either a LocationId equality was found or none is being
    // looked for.
    if ((this.keyFiltered) && ((this.hasLocationIdEqual) || (!checkForIgnore))) {
      return;
    }
    if ((condition instanceof LogicalCondition))
    {
      LogicalCondition logical = (LogicalCondition)condition;
      // Only AND branches are descended; comparisons under an OR never set keyFiltered or
      // hasLocationIdEqual.
      if (logical.getOperator() == LogicalOperator.And)
      {
    	scanLocationFilter(logical.getLeft(), checkForIgnore);
        scanLocationFilter(logical.getRight(), checkForIgnore);
      }
      return;
    }
    if (!(condition instanceof Comparison)) {
      return;
    }
    String columnName = "";
    Comparison comparison = (Comparison)condition;
    // The column is taken from whichever side is a column reference, with the left side preferred.
    if ((comparison.getLeft() instanceof ColumnReference)) {
      columnName = ((ColumnReference)comparison.getLeft()).getColumnName();
    } else if ((comparison.getRight() instanceof ColumnReference)) {
      columnName = ((ColumnReference)comparison.getRight()).getColumnName();
    }
    if ((StringUtils.isEmpty(columnName)) || (columns == null)) {
      return;
    }
    if (!this.keyFiltered)
    {
      ColumnMetadata columnMetaData = null;
      try
      {
        // If the column lookup throws, the exception is swallowed and keyFiltered stays false.
        columnMetaData = columns.getColumn(columnName);
        this.keyFiltered = ((columnMetaData.isKey()) && (isOperatorSupported(comparison.getOperator(), columnMetaData)));
      }
      catch (QueryException ex) {}
    }
    if ((checkForIgnore) && (!this.hasLocationIdEqual) &&(StringUtils.equalsIgnoreCase(columnName, "LocationId")) && (comparison.getOperator() == ComparisonType.EQUAL)) {
      this.hasLocationIdEqual = true;
    }
  }
  
  // turns a date comparison into start/end time parameters
  private void addDateRangeFilters(ComparisonType sign, String sComp, String cComp, String cName,ColumnMetadata columnMetaData)
    throws QueryException
  {
    // cComp is the column's startTimeParam and cName its endTimeParam, as passed by
    // acceptComparison. For day D: = gives start D-1 and end D+1; < gives end D-1; <= gives end D;
    // > gives start D+1; >= gives start D. Other operators add nothing.
    DateFormatter sTime = DateFormatter.parse(sComp, false, true);
    DateFormatter currentDateTime = DateFormatter.now();
    if (sign == ComparisonType.EQUAL)
    {
      sTime.addDays(-1);
      
      putFilter(cComp, new FilterValue(cComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), sign, columnMetaData));
      
      // Adding 2 after subtracting 1 leaves the end value one day after the queried date.
      sTime.addDays(2);
      putFilter(cName, new FilterValue(cName, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), sign, columnMetaData));
    }
    else if (sign == ComparisonType.SMALLER)
    {
      // < and <= reject a date later than now with an error, before any filter is added.
      int compareResult = sTime.compareTo(currentDateTime);
      if (compareResult > 0) {
        throw ErrorFactory.create(393220, "You are trying to query a date in the future, which is invalid for the table [{0}]: \nYour query\t\t: {2} \nCurrent Date\t: {1}", new Object[] { this.tableName, currentDateTime.format("dd-MM-yyyy HH:mm:ss"), sTime.format("dd-MM-yyyy HH:mm:sszzzz") });
      }
      sTime.addDays(-1);
      
      putFilter(cName, new FilterValue(cName, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), sign, columnMetaData));
    }
    else if (sign == ComparisonType.SMALLER_EQUAL)
    {
      int compareResult = sTime.compareTo(currentDateTime);
      if (compareResult > 0) {
        throw ErrorFactory.create(393220, "You are trying to query a date in the future, which is invalid for the table [{0}]: \nYour query\t\t: {2} \nCurrent Date\t: {1}", new Object[] { this.tableName, currentDateTime.format("dd-MM-yyyy HH:mm:ss"), sTime.format("dd-MM-yyyy HH:mm:sszzzz") });
      }
      putFilter(cName, new FilterValue(cName, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), sign, columnMetaData));
    }
    else if (sign == ComparisonType.BIGGER)
    {
      sTime.addDays(1);
      putFilter(cComp, new FilterValue(cComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), sign, columnMetaData));
    }
    else if (sign == ComparisonType.BIGGER_EQUAL)
    {
      putFilter(cComp, new FilterValue(cComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), sign, columnMetaData));
    }
  }
  
  @Override
  public boolean acceptComparison(ComparisonType sign, Operand sEntry, Operand cEntry, boolean isSwapValues)
    throws QueryException
  {
    // Filter names are lower-cased, so later lookups ignore the SQL column's case.
    ColumnMetadata columnMetaData = sEntry.getColumn();
    String columnName = columnMetaData.getName().toLowerCase();
    String value = cEntry.getValue();
    
    
    // DELETE and UPDATE accept every operator, whatever the column's supportedOperators lists.
    boolean isSupported = (isOperatorSupported(sign, columnMetaData)) || (this.operation == StatementType.DELETE) || (this.operation == StatementType.UPDATE);
    this.orderTypeTable = StringUtils.toBoolean(this.properties.getProperty("other:orderTypeTable"), false);
    // After a key filter, a non-key column is rejected unless isIgnoredKey exempts it.
    if ((this.keyFiltered) && (!columnMetaData.isKey()) && (!isIgnoredKey(columnName))) {
      return false;
    }
    // With LocationId priority active, every key column comparison is rejected so the LocationId
    // filter governs.
    if (isLocationIdPriority(columnMetaData)) {
      return false;
    }
    if (isSupported) {
      // With dateTimeMilliSecDiff on (the default) and a non-empty
      // value, the comparison becomes start and end parameters instead of a single filter.
      if (sEntry.column.getDataType() == java.sql.Types.TIMESTAMP) {
        // dateTimeMilliSecDiff defaults to true when the column does not set it.
        if ((StringUtils.toBoolean(sEntry.column.getProperty("other:dateTimeMilliSecDiff"), true)) && (!StringUtils.isEmpty(value))) {
          addDateRangeFilters(sign, value,StringUtils.defaultIfEmpty(sEntry.column.getProperty("other:startTimeParam"),""),StringUtils.defaultIfEmpty(sEntry.column.getProperty("other:endTimeParam"),""), sEntry.column);
        } else {
          putFilter(columnName, new FilterValue(columnName, value, sign, sEntry.column));
        }
      } else {
        // The LocationId value is remembered so applyDefaults does not add the configured default
        // location. An IN list is stored as the text form of all its values.
        if(StringUtils.equalsIgnoreCase(columnName, "LocationId")){
          if ((sign == ComparisonType.EQUAL)&& (StringUtils.equalsIgnoreCase(columnName, "LocationId"))) {
            locationIdFilterValue = value;
          }
          else if ((sign == ComparisonType.IN) && (StringUtils.equalsIgnoreCase(columnName, "LocationId")))
          {
            locationIdFilterValue = StringUtils.asString(cEntry.values);
          }
        }
        // The filter key is the column's urlParameterName if set, otherwise its name, lower-cased
        // in both cases.
        String simplified = getUrlParamName(columns.getColumn(columnName)).toLowerCase();
        if(StringUtils.equalsIgnoreCase(this.tableName, "Orders") && StringUtils.equalsIgnoreCase(simplified, "Id") || (StringUtils.equalsIgnoreCase(this.tableName, "OrderItems") || StringUtils.equalsIgnoreCase(this.tableName, "OrderDiscounts") || StringUtils.equalsIgnoreCase(this.tableName, "OrderTaxes")) && StringUtils.equalsIgnoreCase(simplified, "OrderId")) {
          orderIdFilterSet  = true;
        }
        // Only = and IN add a filter. Other supported operators are reported as accepted with
        // nothing stored.
        if (sign == ComparisonType.EQUAL) {
          putFilter(simplified, new FilterValue(simplified, value, sign, sEntry.column));
        }
        if (sign == ComparisonType.IN)
        {
          putFilter(simplified, new FilterValue(simplified, cEntry.getValues(), sign, sEntry.column));
        }
      }
    }
    return isSupported;
  }
  
  @Override
  public boolean acceptComparisonCondition(ComparisonType sign, Operand sArg, Operand cArg, boolean isSwapped, Condition condition)
    throws QueryException
  {
    // The base class decides support. For GiftCards each accepted condition is also kept by column
    // name.
    boolean isSupported = super.acceptComparisonCondition(sign, sArg, cArg, isSwapped, condition);
    if ((isSupported) && (StringUtils.equalsIgnoreCase(this.tableName, "GiftCards"))) {
      this.conditionsByName.put(sArg.column.getName().toLowerCase(), condition);
    }
    return isSupported;
  }
  
  public Hashtable<String, Condition> getConditionsByName()
  {
    return this.conditionsByName;
  }
  
  /**
   * Support is a substring test of the operator's text against the column's supportedOperators
   * list. An empty list supports nothing.
   */
  private boolean isOperatorSupported(ComparisonType comparisonType, ColumnMetadata columnMetaData)
  {
    String cType = Comparison.operatorText(comparisonType);
    String supportedExpr = StringUtils.defaultIfEmpty(columnMetaData.getProperty("other:supportedOperators"), "");
    return supportedExpr.contains(cType);
  }
  
  private boolean isIgnoredKey(String s)
    throws QueryException
  {
    // On GiftCards, a filter named nonce, giftcardaccountnumber or id is always exempt. Elsewhere,
    // only locationid is exempt, and only when LocationId priority is active.
    if (StringUtils.equalsIgnoreCase(this.tableName, "GiftCards")) {
      return StringUtils.contains(giftCardKeys,s, true);
    }
    return (this.hasLocationIdEqual) && (StringUtils.toBoolean(this.properties.getProperty("other:locationIdPriorityOverKey"), false)) && (StringUtils.equalsIgnoreCase(s, "locationid"));
  }
  
  private boolean isLocationIdPriority(ColumnMetadata columnMetaData)
    throws QueryException
  {
    // True only when a LocationId equality exists, the column is a key, and
    // other:locationIdPriorityOverKey is on.
    return (this.hasLocationIdEqual) && (columnMetaData.isKey()) && (StringUtils.toBoolean(this.properties.getProperty("other:locationIdPriorityOverKey"), false));
  }
  
  private void applyDefaults()
    throws QueryException
  {
    this.bulkRetrieve = hasBulkFilter();
    // A limit is sent only for GET requests that are not bulk, where the limit is supported and no
    // primary-key value is filtered. The table is cast to SelectStatement, so this path is only
    // for SELECT.
    if ((!this.usesPost) && (!this.bulkRetrieve) && (!this.limitNotSupported.booleanValue()) && (StringUtils.isEmpty(findPrimaryKeyValue())))
    {
      // -1 means no LIMIT clause. For example, LIMIT 50 adds limit=50, while no LIMIT adds the
      // page size only if other:sendPageSizeInURL is on.
      int dynamicLimit = ((SelectStatement)this.table).getLimit();
      // A LIMIT the planner keeps local is not sent.
      if ((this.planner != null) && (!this.planner.getUnsupported(ClauseType.Limit).isEmpty())) {
        dynamicLimit = -1;
      }
      if (dynamicLimit != -1) {
        putFilter("limit", new FilterValue("limit", StringUtils.fromInt(dynamicLimit), ComparisonType.EQUAL, null));
      } else if (StringUtils.toBoolean(this.properties.getProperty("other:sendPageSizeInURL"), false)) {
        putFilter("limit", new FilterValue("limit", StringUtils.fromInt(this.pageSize), ComparisonType.EQUAL, null));
      }
    }
    // Without a primary-key value or an explicit LocationId filter, the configured location id is
    // added as the LocationId parameter.
    if ((StringUtils.isEmpty(findPrimaryKeyValue())) && (StringUtils.toBoolean(this.properties.getProperty("other:locationIdInUrl"), false)) && (!StringUtils.isEmpty(this.locationIdParam)) && (StringUtils.isEmpty(this.locationIdFilterValue)))
    {
      ColumnMetadata columnMetaData = columns.getColumn("LocationId");
      String simplified = getUrlParamName(columnMetaData);
      putFilter(simplified, new FilterValue(simplified, this.locationIdParam, ComparisonType.EQUAL, columnMetaData));
    }
    // Key detection runs again here because the filters above may have changed.
    if (!this.bulkRetrieve) {
      detectKeyParameter();
    }
  }
  
  private boolean hasBulkFilter()
    throws QueryException
  {
    // A key column filter whose IN list is non-empty makes the whole query a bulk retrieve, when
    // other:bulkRetrieve is configured.
    Enumeration<String> filterKeys = this.filters.keys();
    while (filterKeys.hasMoreElements())
    {
      String currentKey = filterKeys.nextElement();
      FilterValue filterValue = this.filters.get(currentKey);
      if ((filterValue.getColumn() != null) && (filterValue.getColumn().isKey()) && (isBulkRetrieve(filterValue))) {
        return true;
      }
    }
    return false;
  }
  
  private void detectKeyParameter()
    throws QueryException
  {
    // The first key column filter named id, locationid, teammemberid or key sets hasKeyLookup. A
    // filter without a column would fail on getColumn, so callers run this before limit-type
    // filters exist or on key filters only.
    Enumeration<String> filterKeys = this.filters.keys();
    while (filterKeys.hasMoreElements())
    {
      String currentKey = filterKeys.nextElement();
      FilterValue filterValue = this.filters.get(currentKey);
      String parameter = filterValue.getName();
      boolean isPKeyLookup = StringUtils.equalsIgnoreCase(parameter, this.primaryKeyName);
      boolean isLocationKeyLookup = StringUtils.equalsIgnoreCase(parameter, "locationid");
      boolean isTeamMemberKeyLookup = StringUtils.equalsIgnoreCase(parameter, "teammemberid");
      boolean isContainerLk = StringUtils.equalsIgnoreCase(parameter, "key");
      if (((isPKeyLookup) || (isLocationKeyLookup) || (isTeamMemberKeyLookup) || (isContainerLk)) && (filterValue.getColumn().isKey()))
      {
        this.hasKeyLookup = Boolean.valueOf(true);
        return;
      }
    }
  }
  
  private boolean isBulkRetrieve(FilterValue filterValue)
    throws QueryException
  {
    // Requires a SELECT, a configured bulk path, the IN operator and at least one value.
    return (this.operation == StatementType.SELECT) && (!StringUtils.isEmpty(this.properties.getProperty("other:bulkRetrieve"))) && (filterValue.getComparison() == ComparisonType.IN) && (filterValue.getValues() != null) && (filterValue.getValues().size() > 0);
  }
  
  public String getLocationIdFilterValue()
  {
    return this.locationIdFilterValue;
  }
  
  private String getUrlParamName(ColumnMetadata columnMetaData)
  {
    // urlParameterName overrides the column name when it is non-empty.
    if (!StringUtils.isEmpty(columnMetaData.getProperty("other:urlParameterName"))) {
      return columnMetaData.getProperty("other:urlParameterName");
    }
    return columnMetaData.getName();
  }
  
  public String buildPostBody(String businessLocationId, String cursor)
    throws QueryException
  {
    // The body limit is the page size for ordinary queries. Order tables cap it at 300, so 500
    // becomes 300. Gift card and bulk queries send no limit, and neither does a page size of 0
    // outside order tables.
    if (!this.limitNotSupported.booleanValue()) {
      if ((this.pageSize != 0) && (!this.orderTypeTable) && (!this.giftCardLookup) && (!this.bulkRetrieve)) {
          bodyBuilder.setValue("/json/limit", StringUtils.fromInt(this.pageSize));
      } else if (this.orderTypeTable) {
    		  if(this.pageSize > 300){
    			  bodyBuilder.setValue("/json/limit", "300");
    		  } else {
    			  bodyBuilder.setValue("/json/limit", StringUtils.fromInt(this.pageSize)); 
    		  } 
      }
    }
    if ((this.orderTypeTable) || (StringUtils.equalsIgnoreCase(this.tableName, "InventoryChanges")) || (StringUtils.equalsIgnoreCase(this.tableName, "Invoices"))) {
      // A location_ids filter already present on InventoryChanges or Invoices stops a second
      // location from being written.
      boolean isSameLocId = ((this.filters.containsKey("location_ids")) && ((StringUtils.equalsIgnoreCase(this.tableName, "InventoryChanges")) || (StringUtils.equalsIgnoreCase(this.tableName, "Invoices"))));
      // Order tables take the location from locationIdParam, the other two tables from the
      // caller's businessLocationId. Nothing is written when an order id filter was set.
      String locationId = this.orderTypeTable ? this.locationIdParam : businessLocationId;
      if ((!isSameLocId) && (!StringUtils.isEmpty(locationId)) && (!orderIdFilterSet )) {
        if (StringUtils.equalsIgnoreCase(this.tableName, "Invoices")) {
          bodyBuilder.setTypedValue("/json/query/filter/location_ids[0]", businessLocationId, ValueType.STRING);
        } else {
          bodyBuilder.setTypedValue("/json/location_ids[0]", locationId, ValueType.STRING);
        }
      }
    }
    // Static fields and the object type are written before the filters, and aggregates are checked
    // before any filter reaches the body.
    applyStaticFields();
    applyObjectType();
    validateAggregates();
    bodyBuilder.setLenient(true);
    // Tracks the next free index per array path, so repeated values append as [0], [1] and so on
    // instead of replacing each other.
    Hashtable<String, Integer> arrayPathIndexes = new Hashtable();
    // Keys are processed in sorted order, which fixes the order of array elements in the body.
    String[] sortedKeys = StringUtils.sortedKeys(this.filters);
    for (String currentKey : sortedKeys)
    {
      FilterValue filterValue = this.filters.get(currentKey);
      String parameter = filterValue.getName();
      String value = filterValue.getValue();
      ColumnMetadata columnMetaData = filterValue.getColumn();
      // limit, sort_order and sort_field have no column: they are never body fields
      if (columnMetaData == null) {
        continue;
      }
      int columnType = columnMetaData.getDataType();
      // Only columns marked sendInBody reach the body; other filters stay in the URL.
      if (StringUtils.toBoolean(columnMetaData.getProperty("other:sendInBody"), false)) {
        String xPath = getBodyPath(columnMetaData);
        if (StringUtils.toBoolean(columnMetaData.getProperty("other:isJsonAggregate"), false))
        {
          // An aggregate column's value is written as given at its path, and validateAggregates
          // has already checked that it does not clash with other columns.
          bodyBuilder.setValue(xPath, value);
        }
        else if (columnType == java.sql.Types.TIMESTAMP)
        {
          if (StringUtils.toBoolean(columnMetaData.getProperty("other:dateTimeMilliSecDiff"), true))
          {
            // With dateTimeMilliSecDiff on, acceptComparison already named the filter after the
            // start or end parameter, so that name serves as the body path.
            bodyBuilder.setTypedValue(parameter, value, ColumnUtils.dataTypeToValueType(columnType, ValueType.STRING));
          }
          else
          {
            addDateBody(columnMetaData, value, filterValue.getComparison());
          }
        }
        else if (StringUtils.toBoolean(columnMetaData.getProperty("other:isArray"), false))
        {
          // For order tables, once an order id filter was seen in buildUri, LocationId goes to a
          // single location_id field instead of an array.
          if ((this.orderTypeTable) && (StringUtils.equalsIgnoreCase(parameter, "LocationId")) && (orderIdFilterSeen )) 
          {
            bodyBuilder.setTypedValue("/json/location_id", value, ValueType.STRING);
          }
          else if (filterValue.getComparison() == ComparisonType.IN)
          {
            // Each IN value may itself be a JSON array. For example, IN ('a', '["b","c"]') on path
            // p yields p[0]=a, p[1]=b and p[2]=c.
            Iterator<?> inValues = filterValue.getValues().iterator();
            while (inValues.hasNext())
            {
              ArrayList<String> inParams=splitJsonArray((String) inValues.next());
              for (String inParamV : inParams) 
              {
                String arrayCustomizedPathV = nextIndexedKey(xPath, arrayPathIndexes);
                bodyBuilder.setTypedValue(arrayCustomizedPathV,inParamV, ColumnUtils.dataTypeToValueType(columnType, ValueType.STRING));
              }
            }
          }
          else
          {
        	ArrayList<String> val=splitJsonArray(value);
            for (String value1 : val) 
            {
              String arrayCustomizedPath = nextIndexedKey(xPath, arrayPathIndexes);
              bodyBuilder.setTypedValue(arrayCustomizedPath, value1, ColumnUtils.dataTypeToValueType(columnType, ValueType.STRING));
            }
          }
        }
        else
        {
          bodyBuilder.setTypedValue(xPath, value, ColumnUtils.dataTypeToValueType(columnType, ValueType.STRING));
        }
      }
    }
    // A non-empty cursor from the previous page is added so the next call continues from it.
    if (!StringUtils.isEmpty(cursor)) {
      bodyBuilder.setTypedValue("/json/cursor", cursor, ValueType.STRING);
    }
    return bodyBuilder.toString();
  }

  // a value written as a JSON array yields its elements, anything else itself
  private ArrayList<String> splitJsonArray(String value) throws QueryException {
	  ArrayList<String> values = new ArrayList<String>();
      // Only text trimmed to start with [ and end with ] is parsed, so " [1,2] " yields "1" and
      // "2". Other input is returned untrimmed as a single element.
      String text = StringUtils.isEmpty(value) ? "" : StringUtils.trim(value);
      if ((text.length() >= 2) && (text.charAt(0) == '[') && (text.charAt(text.length() - 1) == ']'))
      {
    	  for (ValueType v : JsonParser.parse(text).getItems())
          {
            values.add(v.asString());
          }
          return values;
      }else {
    	  values.add(value);
          return values;
      }
  }

  private String getBodyPath(ColumnMetadata columnMetaData)
  {
    // postBodyXpath wins. Otherwise the path is /json/ plus the OutputName, or the column name
    // when that is empty, so a column Status with neither property maps to /json/Status.
    return StringUtils.defaultIfEmpty(columnMetaData.getProperty("other:postBodyXpath"), "/json/" + StringUtils.defaultIfEmpty(columnMetaData.getProperty("other:OutputName"), columnMetaData.getName()));
  }
  
  private void validateAggregates()
    throws QueryException
  {
    // Each aggregate value lists sub-paths under the aggregate's own path. Another body column at
    // that sub-path, or below it, raises an error. For example, aggregate /json/q with value ["f"]
    // conflicts with a column at /json/q/f/x.
    String[] paramsArray = StringUtils.sortedKeys(this.filters);
    for (String key : paramsArray)
    {
      FilterValue aggregateFilter = this.filters.get(key);
      ColumnMetadata columnMetaData = aggregateFilter.getColumn();
      if ((columnMetaData != null) && (StringUtils.toBoolean(columnMetaData.getProperty("other:isJsonAggregate"), false)))
      {
        String aggregatePath = getBodyPath(columnMetaData);
        for (String subPath : parseJsonPaths(aggregateFilter.getValue()))
        {
          String dottedPath = aggregatePath + "/" + subPath;
          String dottedPrefix = dottedPath + "/";
          for (String otherKey : paramsArray)
          {
            ColumnMetadata other = this.filters.get(otherKey).getColumn();
            if ((other != null) && (!StringUtils.equalsIgnoreCase(otherKey, key))&& (StringUtils.toBoolean(other.getProperty("other:sendInBody"), false)))
            {
              String otherPath = getBodyPath(other);
              // Comparing against the path plus "/" stops /json/q/f from matching a sibling such
              // as /json/q/fx.
              if ((otherPath.equals(dottedPath)) || (StringUtils.startsWith(otherPath, dottedPrefix, false))) {
                throw ErrorFactory.create(393220, "Columns '{0}' and '{1}' both supply the '{2}' search, so the two would be merged into one and neither filter would be applied as written. Express the whole '{2}' search inside the '{0}' value, or drop '{0}' and filter on '{1}' alone.", new Object[] { columnMetaData.getName(), other.getName(), subPath });
              }
            }
          }
        }
      }
    }
  }
  
  private ArrayList<String> parseJsonPaths(String jsonArray)
    throws QueryException
  {
    ArrayList<String> paths = new ArrayList();
    // An empty value yields no sub-paths, so that aggregate is not checked.
    if (StringUtils.isEmpty(jsonArray)) {
      return paths;
    }
    JsonPathReader tokenizer = new JsonPathReader();
    tokenizer.setConfig("StringProcessingOptions=1");
    tokenizer.setInput(jsonArray);
    tokenizer.parse();
    // The reader's path is reset to the root before the count and after each element, so each
    // index is taken relative to the top-level array.
    tokenizer.setPath("$");
    int elementCount = tokenizer.getChildCount();
    for (int i = 0; i < elementCount; i++)
    {
      tokenizer.setPath("$.[" + i + "]");
      paths.add(tokenizer.getText());
      tokenizer.setPath("$");
    }
    return paths;
  }
  
  private void applyObjectType()
    throws QueryException
  {
    String objPath = this.properties.getProperty("other:objectTypesXPath");
    String objVal = this.properties.getProperty("other:objectTypeValue");
    // The object type is written as the first array element at the configured path. It is skipped
    // for bulk retrieves or when either property is empty.
    if ((this.bulkRetrieve) || ((StringUtils.isEmpty(objPath)) || (StringUtils.isEmpty(objVal)))) {
      return;
    }
    this.bodyBuilder.setTypedValue(objPath + "[0]", objVal, ValueType.STRING);
  }
  
  // static fields are given as path:value:type entries separated by ';'
  private void applyStaticFields()
    throws QueryException
  {
    String staticFields = this.properties.getProperty("other:staticPostFields");
    // With other:staticFieldForSimpleSelect on, static fields are sent only when there are no
    // filters.
    if ((StringUtils.isEmpty(staticFields)) || ((StringUtils.toBoolean(this.properties.getProperty("other:staticFieldForSimpleSelect"), false)) && (this.filters.size() != 0))) {
      return;
    }
    String[] fieldsArray = StringUtils.split(staticFields, ";");
    for (String s : fieldsArray)
    {
      String[] fieldArray = StringUtils.split(s, ":");
      // An entry that does not split into exactly three parts is ignored. For example,
      // "/json/a:b:c" sets /json/a to b with the type named by c, while a value containing ':'
      // drops the entry.
      if (fieldArray.length == 3) {
        this.bodyBuilder.setTypedValue(fieldArray[0], fieldArray[1], ColumnUtils.toValueType(fieldArray[2], ValueType.STRING));
      }
    }
  }
  
  /**
   * Returns the path with its next index and advances the counter, so /json/ids gives
   * /json/ids[0], then /json/ids[1].
   */
  private String nextIndexedKey(String arrayPath, Hashtable<String, Integer> indexes)
  {
    int index = 0;
    StringBuilder sb = new StringBuilder(arrayPath);
    if (indexes.containsKey(arrayPath)) {
      index = indexes.get(arrayPath);
    }
    String r = sb.append("[").append(index).append("]").toString();
    indexes.put(arrayPath, Integer.valueOf(index + 1));
    return r;
  }
  
  private void addDateBody(ColumnMetadata columnMetaData, String value, ComparisonType comparisonType)
    throws QueryException
  {
    // The column's startTimeParam and endTimeParam serve directly as body paths. = writes both:
    // the parsed value as start, and the value after increment(1) as end.
    String sComp = columnMetaData.getProperty("other:startTimeParam");
    String cComp = columnMetaData.getProperty("other:endTimeParam");
    DateFormatter sTime = DateFormatter.parse(value);
    if (comparisonType == ComparisonType.BIGGER_EQUAL)
    {
      this.bodyBuilder.setTypedValue(sComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), ValueType.STRING);
    }
    else if (comparisonType == ComparisonType.BIGGER)
    {
      // > and <= move the value on by increment(1) before writing; >= and < write it as parsed.
      // Other operators write nothing.
      sTime.increment(1);
      this.bodyBuilder.setTypedValue(sComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), ValueType.STRING);
    }
    else if (comparisonType == ComparisonType.SMALLER_EQUAL)
    {
      sTime.increment(1);
      this.bodyBuilder.setTypedValue(cComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), ValueType.STRING);
    }
    else if (comparisonType == ComparisonType.SMALLER)
    {
      this.bodyBuilder.setTypedValue(cComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), ValueType.STRING);
    }
    else if (comparisonType == ComparisonType.EQUAL)
    {
      this.bodyBuilder.setTypedValue(sComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), ValueType.STRING);
      
      sTime.increment(1);
      this.bodyBuilder.setTypedValue(cComp, sTime.format("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), ValueType.STRING);
    }
  }
  
  @Override
  public boolean applyOrderBy(OrderByItem sourceSort)
    throws QueryException
  {
    ColumnMetadata columnMetaData = this.columns.getColumn(sourceSort.getColumnName());
    String order = StringUtils.sortDirection(sourceSort, false);
    String orderBy = StringUtils.toFieldName(columnMetaData.getProperty("other:OutputName"));
    // With supportsSortParamsInURL, sorting goes into URL filters; sort_field is left out when
    // only the order is supported.
    if (StringUtils.toBoolean(columnMetaData.getProperty("other:supportsSortParamsInURL"), false))
    {
      putFilter("sort_order", new FilterValue("sort_order", order, ComparisonType.EQUAL, null));
      if (!StringUtils.toBoolean(columnMetaData.getProperty("other:supportsSortOrderOnly"), false)) {
        putFilter("sort_field", new FilterValue("sort_field", orderBy, ComparisonType.EQUAL, null));
      }
    }
    else
    {
      // Otherwise each ';'-separated body path receives the field name if it contains "field", or
      // the direction if it contains "order". "field" is tested first.
      String orderXPath = StringUtils.defaultIfEmpty(this.properties.getProperty("other:orderbyXpath"), "/json/query/sort/field;/json/query/sort/order");
      for (String s : StringUtils.split(orderXPath, ";")) {
        if (StringUtils.contains(s, "field", true)) {
          this.bodyBuilder.setTypedValue(s, orderBy, ValueType.STRING);
        } else if (StringUtils.contains(s, "order", true)) {
          this.bodyBuilder.setTypedValue(s, order, ValueType.STRING);
        }
      }
    }
    return super.applyOrderBy(sourceSort);
  }
  
  public String findPrimaryKeyValue()
  {
    // Returns the value of the first filter named id in table order, or null when there is none.
    Enumeration<String> filterNames = this.filters.keys();
    while (filterNames.hasMoreElements())
    {
      String currentKey = filterNames.nextElement();
      FilterValue value = this.filters.get(currentKey);
      if (StringUtils.equalsIgnoreCase(value.getName(), this.primaryKeyName)) {
        return value.getValue();
      }
    }
    return null;
  }
  
  public void setLocationIdParam(String locationIdParam)
  {
    this.locationIdParam = locationIdParam;
  }
  
  // adds a numeric suffix when the key is already taken
  private void putFilter(String baseKey, FilterValue value)
  {
    String filterKey = baseKey;
    int c = 1;
    // Never overwrites an existing filter: if "limit" is taken the key becomes "limit1", then
    // "limit2", and so on.
    while (this.filters.containsKey(filterKey))
    {
      filterKey = baseKey + c;
      c++;
    }
    this.filters.put(filterKey, value);
  }
}
