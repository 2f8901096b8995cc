/*
 * Turns parsed SQL statements against a REST table into JSON request bodies, and turns the API's
 * replies or failures into per-row result records. initialize must run first. It fills the shared
 * settings record, loads the query, table metadata, table config and batch size, and picks the
 * base URL and the per-table flags. Callers then use validateColumns, optionally
 * loadExistingRecord, and buildBody, buildBatches or buildIdBatches to produce bodies. The
 * add*Result methods build records carrying Success, id and error columns. Catalog object writes
 * share placeholderId between addObjectFields and the temp-table helpers, and getLocationId caches
 * a fetched location id on the connection.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SquareTableWriter {
   /**
    * Paths handed to StringUtils.setErrorPaths in initialize, marking where the error text and the
    * error code sit in a JSON error reply.
    */
   private static final String[] errorFieldPaths = {"/json/errors/*/field", "/json/errors/*/detail", "/json/message", "/json/detail"};
   private static final String[] errorCodePaths = {"/json/errors/*/code"};
   /**
    * Assigned only inside addAggregateValues, from the connection's table access, each time that
    * method runs.
    */
   private TableAccess tableAccess;
   /**
    * Default API root. initialize may replace it with the sandbox root when UseSandbox is true,
    * and then with the BaseURL setting.
    */
   public String baseUrl = "https://connect.squareup.com/v2/";
   public String locationId = "";
   /**
    * True whenever tableName is not Locations, compared case-insensitively.
    */
   protected boolean withoutLocations;
   /**
    * Each is-flag below is set in initialize by comparing tableName case-insensitively with one
    * table name.
    */
   protected boolean isPayments;
   protected boolean isRefunds;
   protected boolean isOrderItems;
   protected boolean isOrders;
   protected boolean isOrderEntries;
   protected boolean isInventoryChanges;
   protected boolean isTeams;
   protected boolean isShifts;
   protected Record settings = null;
   protected ConnectionInfo connectionInfo = null;
   protected RequestContext context = null;
   protected String tableName = "";
   protected Query query = null;
   protected QueryBuilder queryBuilder = null;
   protected StatementType statementType;
   protected TableMetadata tableMetadata;
   /**
    * True only when no locationID setting is given, the operation is none of the three OAuth
    * operations, and dontfetchlocationid is not true.
    */
   protected boolean needsLocationId;
   /**
    * Row read by loadExistingRecord. buildRequestBody copies its criteria-column values into
    * UPDATE bodies.
    */
   protected Record existingRecord;
   protected TableAccess dataAccess;
   protected TableConfig tableConfig;
   /**
    * Object id shared between addObjectFields, which sets it, and addTempOrValue, which writes it
    * into each variation row's item_id.
    */
   private String placeholderId;
   /**
    * Rows per bulk body. With 0, buildBatches and buildIdBatches put every row into one body.
    */
   protected int batchSize = 0;
   /**
    * Set only by readBulkKeyOption. addBulkEntries reads the same table option directly instead.
    */
   protected boolean bulkKeyIsRequestId = false;
   /**
    * Row count of each body produced by buildBatches, in the same order as the returned bodies.
    * Entries are appended and never cleared in this class.
    */
   protected ArrayList<Integer> batchRowCounts = new ArrayList<>();
   /**
    * Id taken from the UPDATE WHERE clause by buildModifierBody.
    */
   protected String catalogModifierId;

   /**
    * Root used when no table name is known.
    */
   protected String getDefaultUrl() {
      return this.resolveBaseUrl("");
   }

   /**
    * Returns baseUrl whatever the table name. It is protected so a subclass can route individual
    * tables to other roots.
    */
   protected String resolveBaseUrl(String tableName) {
      return this.baseUrl;
   }

   /**
    * Order matters. Settings are filled from the context properties before SettingsLoader runs and
    * before loadQuery reads locationID from them, and loadBatchSize needs the tableConfig and
    * statementType that loadQuery sets. With an empty query, tableName stays empty, tableConfig
    * stays null, batchSize stays 0 and BASE_API_URL gets the default root.
    */
   protected void initialize(RequestContext context) throws QueryException {
      this.context = context;
      this.connectionInfo = (ConnectionInfo)context.getObject("connection");
      this.dataAccess = this.connectionInfo.getTableAccess();
      this.query = (Query)context.getObject("query");
      // An existing settings record is kept, so values placed in it before initialize survive and
      // context properties are copied into it.
      if (this.settings == null) {
         this.settings = context.newRecord();
      }

      StringUtils.copyProperties(context.getProperties(), this.settings, false);
      StringUtils.setErrorPaths(this.settings, errorFieldPaths, errorCodePaths);
      new SettingsLoader().load(context, this.connectionInfo, this.settings);
      this.loadQuery();
      if (this.tableConfig != null) {
         this.loadBatchSize();
      }

      // The sandbox switch comes first so an explicit BaseURL still wins. For example, UseSandbox
      // true with an empty BaseURL gives the sandbox root.
      if (StringUtils.toBoolean(this.settings.get("UseSandbox"), false)) {
         this.baseUrl = "https://connect.squareupsandbox.com/v2/";
      }

      this.baseUrl = StringUtils.defaultIfEmpty(this.settings.get("BaseURL"), this.baseUrl);

      this.locationId = this.settings.get("locationID");
      this.withoutLocations = !StringUtils.equalsIgnoreCase(this.tableName, "Locations");
      this.isPayments = StringUtils.equalsIgnoreCase(this.tableName, "Payments");
      this.isRefunds = StringUtils.equalsIgnoreCase(this.tableName, "Refunds");
      this.isOrderItems = StringUtils.equalsIgnoreCase(this.tableName, "OrderItems");
      this.isOrders = StringUtils.equalsIgnoreCase(this.tableName, "Orders");
      this.isOrderEntries = StringUtils.equalsIgnoreCase(this.tableName, "OrderEntries");
      this.isInventoryChanges = StringUtils.equalsIgnoreCase(this.tableName, "InventoryChanges");
      this.isTeams = StringUtils.equalsIgnoreCase(this.tableName, "Teams");
      this.isShifts = StringUtils.equalsIgnoreCase(this.tableName, "Shifts");
      String operationName = this.settings.get("operationName");
      // These three operations run without a location, so they never trigger the location lookup.
      boolean isOAuthOperation = StringUtils.equalsIgnoreCase(operationName, "GetOAuthAccessToken") || StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL") || StringUtils.equalsIgnoreCase(operationName, "RefreshOAuthAccessToken");
      this.needsLocationId = StringUtils.isEmpty(this.locationId) && !isOAuthOperation && !StringUtils.toBoolean(this.settings.get("dontfetchlocationid"), false);
      // tablename is set in settings only when the query named a table.
      if (!StringUtils.isEmpty(this.tableName)) {
         this.settings.set("BASE_API_URL", this.resolveBaseUrl(this.tableName));
         this.settings.set("tablename", this.tableName);
      } else {
         this.settings.set("BASE_API_URL", this.getDefaultUrl());
      }

   }

   /**
    * The per-statement setting beats the general one. The key tried first is other:maxBatchSize
    * followed by the statement type's text. If that is empty, other:maxBatchSize is read instead,
    * and either value is converted with defaultValue as its fallback.
    */
   public static int maxBatchSize(TableConfig config, StatementType statementTypeArg, int defaultValue) throws QueryException {
      String configured = config.getProperty("other:maxBatchSize" + statementTypeArg);
      return !StringUtils.isEmpty(configured) ? StringUtils.toInt(configured, defaultValue) : StringUtils.toInt(config.getProperty("other:maxBatchSize"), defaultValue);
   }

   /**
    * A requested BatchSize is accepted only in the range 1 to maxSize; otherwise the maximum is
    * used. With a maximum of 100, a request of 50 gives 50, and 0 or 500 give 100. With no maximum
    * configured (0), every request gives 0, meaning one body for all rows.
    */
   private void loadBatchSize() throws QueryException {
      int maxSize = maxBatchSize(this.tableConfig, this.statementType, 0);

      try {
         // A value parseInt rejects turns into the BatchSize parse error below.
         int requested = StringUtils.parseInt(this.connectionInfo.getProperty("BatchSize"));
         this.batchSize = requested > 0 && requested <= maxSize ? requested : maxSize;
      } catch (QueryException e) {
         throw ErrorFactory.create(327683, "Could not parse '{0}' as the value for BatchSize. The supplied value for the BatchSize property must be an integer.", new Object[]{this.connectionInfo.getProperty("BatchSize")});
      }
   }

   /**
    * Marks batchSize rows as failed: right only for a full batch, so a failed batch of another size
    * (the last one, or the one body of batchSize 0) goes through addErrorsCount with its row count.
    */
   protected void addErrors(Vector<Record> results, QueryException error) throws QueryException {
      this.addErrorsCount(results, error, this.batchSize);
   }

   /**
    * Appends howMany identical failure rows. The status code is the text between the first
    * character and the first ']', so "[400] Bad request" gives "400". Without a ']' the status
    * code stays empty.
    */
   protected void addErrorsCount(Vector<Record> results, QueryException error, int howMany) throws QueryException {
      String message = StringUtils.getMessage(error);
      String statusCode = "";
      if (StringUtils.contains(message, "]", false)) {
         statusCode = message.substring(1, message.indexOf("]"));
      }

      for(int i = 0; i < howMany; ++i) {
         Record result = this.context.newRecord();
         result.set("Success", "false");
         result.set("ErrorStatusCode", statusCode);
         result.set("ErrorMessage", message);
         results.add(result);
      }

   }

   /**
    * Success depends only on id being non-empty. When it is empty, buildResult reads errors_code
    * and errors_detail from source, so source must not be null in that case.
    */
   protected void addResultWithId(Vector<Record> results, String id, Record source) throws QueryException {
      boolean hasId = !StringUtils.isEmpty(id);
      Record result = this.buildResult(source, hasId);
      if (hasId) {
         result.set("id", id);
      }

      results.add(result);
   }

   /**
    * Success exactly when the parsed record holds no errors_code values.
    */
   protected void addResultFromRecord(Vector<Record> results, Record parsedRecord) throws QueryException {
      boolean succeeded = parsedRecord.getCount("errors_code") == 0;
      results.add(this.buildResult(parsedRecord, succeeded));
   }

   /**
    * Reads other:bulkEntryKeyIsRequestId, defaulting to false.
    */
   protected void readBulkKeyOption(TableConfig cfg) throws QueryException {
      this.bulkKeyIsRequestId = StringUtils.toBoolean(cfg.getProperty("other:bulkEntryKeyIsRequestId"), false);
   }

   /**
    * With withoutKey, success follows the record's error count; otherwise it follows whether the
    * record has a value in field.
    */
   protected void addResultForColumn(Vector<Record> results, Record parsedRecord, String field, boolean withoutKey) throws QueryException {
      if (withoutKey) {
         this.addResultFromRecord(results, parsedRecord);
      } else {
         this.addResultWithId(results, parsedRecord.get(field), parsedRecord);
      }

   }

   /**
    * Produces one result per requested id, in request order. A record returned for that id is used
    * as is, and an id with no record gets a success row carrying only the id. Duplicate ids give
    * duplicate rows.
    */
   protected void addResultsByIds(Vector<Record> results, ArrayList<String> ids, Hashtable<String, Record> recordsById) throws QueryException {
      Iterator iterator = ids.iterator();

      while(iterator.hasNext()) {
         String id = (String)iterator.next();
         if (recordsById.containsKey(id)) {
            results.add(recordsById.get(id));
         } else {
            // buildResult with true never reads its record, so passing null works here.
            Record result = this.buildResult(null, true);
            result.set("id", id);
            results.add(result);
         }
      }

   }

   /**
    * Checks each requested id against the ids reported as deleted. For ids [a, b] and deleted [a],
    * a gets a success row with its id and b gets a failure with the message below.
    */
   protected void addDeleteResults(Vector<Record> results, ArrayList<String> ids, ArrayList<String> deletedIds) throws QueryException {
      HashSet deleted = new HashSet(deletedIds);
      Iterator iterator = ids.iterator();

      while(iterator.hasNext()) {
         String id = (String)iterator.next();
         Record result = this.context.newRecord();
         boolean wasDeleted = deleted.contains(id);
         result.set("Success", StringUtils.booleanToString(wasDeleted));
         if (wasDeleted) {
            result.set("id", id);
         } else {
            result.set("ErrorMessage", "The object was not deleted. It may no longer exist, or it may already have been removed by the deletion of a parent object.");
         }

         results.add(result);
      }

   }

   /**
    * On failure, the error codes and details are joined with commas in matching order: codes
    * [INVALID, MISSING] with details [x, y] give "INVALID,MISSING" and "x,y". On success only
    * Success is set.
    */
   protected Record buildResult(Record parsedRecord, boolean hasId) throws QueryException {
      Record result = this.context.newRecord();
      result.set("Success", StringUtils.booleanToString(hasId));
      if (!hasId) {
         StringBuilder codes = new StringBuilder();
         StringBuilder details = new StringBuilder();

         // The loop runs to the errors_code count and reads errors_detail at the same index, so
         // the two lists are expected to line up.
         for(int i = 0; i < parsedRecord.getCount("errors_code"); ++i) {
            if (codes.length() > 0) {
               codes.append(",");
               details.append(",");
            }

            codes.append(parsedRecord.getAt("errors_code", i));
            details.append(parsedRecord.getAt("errors_detail", i));
         }

         result.set("ErrorStatusCode", codes.toString());
         result.set("ErrorMessage", details.toString());
      }

      return result;
   }

   /**
    * Parses and compiles the SQL text and runs it on the connection's table access. Any failure is
    * rethrown through ExceptionWrapper.
    */
   protected Rows queryRows(String sql) throws QueryException {
      try {
         return this.dataAccess.executeQuery(QueryParser.parse(sql).compile());
      } catch (Exception e) {
         throw ExceptionWrapper.wrap(e);
      }
   }

   /**
    * The id is cached in the connection property _sid, so only the first call per connection
    * fetches it. If storing it fails, the error is ignored and the next call fetches again.
    */
   protected String getLocationId() throws QueryException {
      String id = this.connectionInfo.getProperty("_sid");
      if (StringUtils.isEmpty(id)) {
         id = this.fetchLocationId();

         try {
            this.connectionInfo.setProperty("_sid", id);
         } catch (Exception e) {
         }
      }

      return id;
   }

   /**
    * Reuses the shared settings record for a GET on the locations endpoint, so url,
    * repeatElementXpath and requesttype stay set afterwards. The first location with a non-empty
    * id wins; if there is none, the LocationId error is raised.
    */
   private String fetchLocationId() throws QueryException {
      String url = this.baseUrl + "locations";
      String repeatXpath = "/json/locations";
      this.settings.set("url", url);
      this.settings.set("repeatElementXpath", repeatXpath);
      this.settings.set("requesttype", "GET");
      Record[] locations = this.context.execute(new LocationsFetcher(), this.settings);
      this.settings.set("getLocationId", "false");

      for(Record location : locations) {
         if (!StringUtils.isEmpty(location.get("id"))) {
            return location.get("id");
         }
      }

      throw ErrorFactory.create(327683, "Please enter a valid LocationId.", new Object[0]);
   }

   /**
    * Only DELETE, SELECT, INSERT and UPDATE pass; any other statement type fails as unsupported.
    * The table named by the statement drives the metadata, the QueryBuilder and tableConfig. A
    * null or empty query leaves all of them unset.
    */
   private void loadQuery() throws QueryException {
      if (this.query != null && !this.query.isEmpty()) {
         this.statementType = this.query.getStatementType();
         if (this.statementType != StatementType.DELETE && this.statementType != StatementType.SELECT && this.statementType != StatementType.INSERT && this.statementType != StatementType.UPDATE) {
            throw ErrorFactory.create(327682, "'{0}' statement is not supported.", new Object[]{this.statementType.toString()});
         } else {
            this.tableName = this.query.getStatement().getTableName();
            this.tableMetadata = ColumnUtils.loadTableMetadata(this.context, this.tableName);
            this.queryBuilder = new QueryBuilder(this.query.getStatement(), this.tableMetadata, this.statementType);
            this.queryBuilder.setConnection(this.connectionInfo);
            this.settings.set("query:table", this.tableName);
            // locationID comes from settings, which initialize has already filled before calling
            // this method.
            this.queryBuilder.setLocationIdParam(this.settings.get("locationID"));
            this.tableConfig = ColumnUtils.loadTableConfig(this.connectionInfo, this.tableName, true);
            this.queryBuilder.setTableConfig(this.tableConfig);
         }
      }
   }

   /**
    * Checks the columns of an INSERT or UPDATE against column metadata before any body is built;
    * other statement types are not checked. Read-only columns are reported before non-writable
    * ones, and both before missing required columns.
    */
   protected void validateColumns() throws QueryException {
      ColumnList<ColumnValue> columns = new ColumnList<>();
      if (this.query.getStatementType() == StatementType.INSERT) {
         columns = this.query.getInsert().getColumns();
      } else if (this.query.getStatementType() == StatementType.UPDATE) {
         columns = this.query.getUpdate().getColumns();
      }

      HashSet<String> providedColumns = new HashSet<>();
      StringBuilder readOnlyColumns = new StringBuilder();
      StringBuilder notWritableColumns = new StringBuilder();
      if (columns.size() > 0) {
         for(ColumnValue column : columns) {
            try {
               // Names are stored in lower case so the required-column checks below match
               // case-insensitively.
               providedColumns.add(StringUtils.toLowerCase(column.getName()));
               ColumnMetadata metadata = this.tableMetadata.getColumn(column.getName());
               // For an INSERT, a read-only column is an error. Any other column must have
               // other:isInsertable set to true, and an absent property counts as false.
               if (this.query.getStatementType() == StatementType.INSERT) {
                  if (metadata.isReadOnly()) {
                     readOnlyColumns.append(metadata.getName()).append(",");
                  } else if (!StringUtils.toBoolean(metadata.getProperty("other:isInsertable"), false)) {
                     notWritableColumns.append(metadata.getName()).append(",");
                  }
               } else if (this.query.getStatementType() == StatementType.UPDATE && (!CatalogChecks.allowsKeyUpdate(this.query.getUpdate()) || !metadata.isKey()) && !StringUtils.toBoolean(metadata.getProperty("other:isUpdateable"), false)) {
                  // For an UPDATE, a column is reached here when it lacks other:isUpdateable true,
                  // unless it is a key column and CatalogChecks.allowsKeyUpdate accepts the
                  // update.
                  notWritableColumns.append(metadata.getName()).append(",");
               }

               // A pinrequired value that evaluates to SQL NULL is rejected. The error is thrown
               // inside the try, so it leaves through ExceptionWrapper.wrap like every other
               // failure here.
               if (StringUtils.toLowerCase(column.getName()).equals("pinrequired") && column.getValue().evaluate().getKind().toString().equals("NULL")) {
                  throw ErrorFactory.create(393220, "Supported values for column: '{0}' are 'true' and 'false'.", column.getName());
               }
            } catch (Exception e) {
               throw ExceptionWrapper.wrap(e);
            }
         }
      }

      if (readOnlyColumns.length() > 0) {
         // Drops the trailing comma, so "Name,Type," becomes "Name,Type".
         readOnlyColumns.setLength(readOnlyColumns.length() - 1);
         throw ErrorFactory.create(393220, "Columns {0} could not be inserted. These columns are read-only.", new Object[]{readOnlyColumns.toString()});
      } else if (notWritableColumns.length() > 0) {
         notWritableColumns.setLength(notWritableColumns.length() - 1);
         if (this.query.getStatementType() == StatementType.INSERT) {
            throw ErrorFactory.create(393220, "Columns {0} cannot be inserted. These columns are not insertable.", new Object[]{notWritableColumns.toString()});
         } else {
            throw ErrorFactory.create(393220, "Columns {0} cannot be updated. These columns are not updateable.", new Object[]{notWritableColumns.toString()});
         }
      } else {
         // Every column flagged IsRequired must be among the inserted columns. The error text
         // carries the whole comma-joined required list.
         if (this.query.getStatementType() == StatementType.INSERT) {
            HashSet<String> requiredColumns = new HashSet<>();
            StringBuilder requiredList = new StringBuilder();

            for(ColumnMetadata metadata : this.tableMetadata.getColumns()) {
               if (StringUtils.toBoolean(metadata.getProperty("IsRequired"), false)) {
                  requiredColumns.add(metadata.getName());
                  requiredList.append(metadata.getName()).append(",");
               }
            }

            if (requiredList.length() > 0) {
               requiredList.setLength(requiredList.length() - 1);

               for(String required : requiredColumns) {
                  if (!providedColumns.contains(StringUtils.toLowerCase(required))) {
                     throw ErrorFactory.create(393218, "Column {0} is required", requiredList.toString());
                  }
               }
            }
         }

         // other:updaterequired lists columns an UPDATE must supply. A column listed in
         // other:criteriaColumnsInUpdateBody also counts, because buildRequestBody fills it from
         // existingRecord. For example, required "Name, Email" with only Name set and no criteria
         // columns gives "Column Email is required".
         if (this.query.getStatementType() == StatementType.UPDATE) {
            String updateRequired = this.tableConfig.getProperty("other:updaterequired");
            if (!StringUtils.isEmpty(updateRequired)) {
               String criteriaColumns = StringUtils.defaultIfEmpty(this.tableConfig.getProperty("other:criteriaColumnsInUpdateBody"), "");
               StringBuilder missing = new StringBuilder();

               for(String required : StringUtils.split(updateRequired, ",")) {
                  required = required.trim();
                  if (!providedColumns.contains(StringUtils.toLowerCase(required)) && !this.containsAny(criteriaColumns, required)) {
                     if (missing.length() > 0) {
                        missing.append(", ");
                     }

                     missing.append(required);
                  }
               }

               if (missing.length() > 0) {
                  throw ErrorFactory.create(393218, "Column {0} is required", missing.toString());
               }
            }
         }

      }
   }

   /**
    * Catalog MODIFIER updates get a body rebuilt from the stored row. Everything else, including
    * modifier inserts, goes through buildRequestBody with bodyType 0, so no price fields are
    * added.
    */
   protected String buildBody() throws QueryException {
      return StringUtils.equalsIgnoreCase("MODIFIER", this.context.getProperties().get("catalogObjectName")) && this.query.getStatementType() == StatementType.UPDATE ? this.buildModifierBody() : this.buildRequestBody(0, "", "");
   }

   /**
    * Any non-empty CatalogModifierListId in the SET list is refused up front. The stored row is
    * read from CatalogModifiers by the WHERE Id. Its eligible columns are added to the body first
    * and the SET values after them, so the body carries the whole object together with the new
    * values.
    */
   private String buildModifierBody() throws QueryException {
      ColumnList<ColumnValue> columns = this.query.getStatement().getColumns();
      Vector<BodyField> bodyFields = new Vector<>();

      for(ColumnValue column : columns) {
         if (StringUtils.equalsIgnoreCase(column.getName(), "CatalogModifierListId") && !StringUtils.isEmpty(column.getValue().evaluate().asString(""))) {
            throw ErrorFactory.create(393220, "The CatalogModifierListId a modifier belongs to cannot be updated.");
         }
      }

      this.catalogModifierId = ColumnUtils.getCriteriaValue(this.query.getUpdate().getWhere(), "Id");
      String escapedId = this.catalogModifierId == null ? null : ColumnUtils.escapeSql(this.catalogModifierId);
      Record[] existing = SqlExecutor.executeQuery("SELECT * FROM CatalogModifiers WHERE Id = '" + escapedId + "';", this.connectionInfo);
      // No stored row means the Id matched nothing, so the update stops here.
      if (existing.length == 0) {
         throw ErrorFactory.createWithCause("The supplied CatalogModifierId does not exist.", null);
      } else {
         for(ColumnMetadata metadata : this.tableMetadata.getColumns()) {
            String value = existing[0].get(metadata.getName());
            // Skips read-only columns that are not keys, the type column (written as MODIFIER
            // below), pseudo columns, and columns the stored row has no value for.
            if ((!metadata.isReadOnly() || metadata.isKey()) && !StringUtils.equalsIgnoreCase(metadata.getName(), "type") && !StringUtils.toBoolean(metadata.getProperty("IsPseudoColumn"), false) && value != null) {
               this.addModifierColumn(metadata, value, bodyFields);
            }
         }

         for(ColumnValue column : columns) {
            ColumnMetadata metadata = this.tableMetadata.getColumn(column.getName());
            String value = column.getValue().evaluate().asString("");
            if (!metadata.isReadOnly() && value != null) {
               this.addModifierColumn(metadata, value, bodyFields);
            }
         }

         // Every modifier update gets a fresh idempotency key.
         RequestBodyBuilder.addField(bodyFields, StringUtils.normalizePath("/json/idempotency_key", true, "/"), "string", StringUtils.newGuid(), 2, false, false, false);
         RequestBodyBuilder.addField(bodyFields, StringUtils.normalizePath("json/object/type", true, "/"), "string", "MODIFIER", 2, false, false, false);
         return RequestBodyBuilder.build(bodyFields);
      }
   }

   /**
    * The JSON field name follows this precedence: insertName, then xpath, then OutputName, then
    * aggregate, then the column name. An aggregate also switches the type to aggregate. The path
    * is other:updateXPath plus that name, normalised with '/'.
    */
   private void addModifierColumn(ColumnMetadata column, String columnValue, Vector<BodyField> bodyFields) throws QueryException {
      String aggregate = column.getProperty("other:aggregate");
      String insertName = column.getProperty("other:insertName");
      String xpath = column.getProperty("other:xpath");
      String outputName = column.getProperty("other:OutputName");
      String name = column.getName();
      String typeName = TypeMapper.toTypeName(column.getDataType());
      if (!StringUtils.isEmpty(aggregate)) {
         typeName = "aggregate";
         name = aggregate;
      }

      if (!StringUtils.isEmpty(insertName)) {
         name = insertName;
      } else if (!StringUtils.isEmpty(xpath)) {
         name = xpath;
      } else if (!StringUtils.isEmpty(outputName)) {
         name = outputName;
      }

      int typeCode = this.mapTypeCode(typeName);
      String converted = ColumnUtils.convertValue(columnValue, typeName, "word");
      RequestBodyBuilder.addField(bodyFields, StringUtils.normalizePath(column.getProperty("other:updateXPath") + name, true, "/"), typeName, converted, typeCode, false, false, false);
   }

   /**
    * Maps the ValueType derived from the type name (NUMBER when the name is unknown) to the
    * integer code RequestBodyBuilder.addField takes. Values outside the five listed pass through
    * unchanged.
    */
   private int mapTypeCode(String typeStr) {
      int typeCode = ColumnUtils.toValueType(typeStr, ValueType.NUMBER);
      if (typeCode == ValueType.NUMBER) {
         typeCode = 3;
      } else if (typeCode == ValueType.STRING) {
         typeCode = 2;
      } else if (typeCode == ValueType.BOOLEAN) {
         typeCode = 4;
      } else if (typeCode == ValueType.DATETIME) {
         typeCode = 5;
      } else if (typeCode == ValueType.AGGREGATE) {
         typeCode = -1;
      }

      return typeCode;
   }

   /**
    * Builds a single-row body. basePath is /json/object/ for catalog objects, /json/location/ for
    * locations, /json/team_member/ for Teams, the XPathForUpdate setting (default /json/) for
    * other UPDATEs, and /json/ otherwise. bodyType 1 adds the price amount, 2 adds the currency
    * code, and any other value adds neither.
    */
   protected String buildRequestBody(int bodyType, String amount, String currency) throws QueryException {
      JsonBodyBuilder body = new JsonBodyBuilder();
      String objectPath = "";
      String basePath = "/json/";
      if (!StringUtils.isEmpty(this.context.getProperties().get("catalogObjectName"))) {
         basePath = "/json/object/";
         // addObjectFields must run before the column loop because it sets placeholderId, which
         // addTempOrValue writes into each variation. It also writes the object id, type and
         // idempotency key.
         objectPath = this.addObjectFields(body, objectPath);
      } else if (StringUtils.equalsIgnoreCase(this.tableName, "locations")) {
         basePath = "/json/location/";
      } else if (StringUtils.equalsIgnoreCase(this.tableName, "Teams")) {
         basePath = "/json/team_member/";
      } else if (StringUtils.equalsIgnoreCase(this.statementType.toString(), "UPDATE")) {
         basePath = StringUtils.defaultIfEmpty(this.settings.get("XPathForUpdate"), "/json/");
      }

      ColumnList<ColumnValue> columns = this.query.getStatement().getColumns();

      for(ColumnValue column : columns) {
         ColumnMetadata metadata = this.tableMetadata.getColumn(column.getName());
         boolean isAggregate = !StringUtils.isEmpty(metadata.getProperty("other:aggregate"));
         String columnName = metadata.getName();
         String value = column.getValue().evaluate().asString("");
         boolean sendInBody = StringUtils.toBoolean(metadata.getProperty("other:sendInBody"), true);
         // Read-only columns, null values and columns with other:sendInBody false are left out.
         // sendInBody defaults to true.
         if (!metadata.isReadOnly() && value != null && sendInBody) {
            // Later checks overwrite earlier ones, so the name precedence is insertName, xpath,
            // OutputName, aggregate, column name. The chosen name is lower-cased when the path is
            // built.
            String outputName = columnName;
            String configuredName = metadata.getProperty("other:OutputName");
            if (!StringUtils.isEmpty(configuredName)) {
               outputName = configuredName;
            }

            String typeName = TypeMapper.toTypeName(metadata.getDataType());
            if (!StringUtils.isEmpty(metadata.getProperty("other:aggregate"))) {
               typeName = "aggregate";
               outputName = metadata.getProperty("other:aggregate");
            }

            if (!StringUtils.isEmpty(metadata.getProperty("other:OutputName"))) {
               outputName = metadata.getProperty("other:OutputName");
            }

            if (!StringUtils.isEmpty(metadata.getProperty("other:xpath"))) {
               outputName = metadata.getProperty("other:xpath");
            }

            if (!StringUtils.isEmpty(metadata.getProperty("other:insertName"))) {
               outputName = metadata.getProperty("other:insertName");
            }

            int valueType = ColumnUtils.toValueType(typeName, ValueType.STRING);
            String converted = this.formatValue(ColumnUtils.convertValue(value, typeName, "word"), metadata);
            String path;
            // A column-level XPath for this statement type, such as other:UPDATEXPath for an
            // UPDATE, replaces basePath plus objectPath.
            if (StringUtils.isEmpty(metadata.getProperty("other:" + this.statementType + "XPath"))) {
               path = basePath + objectPath;
            } else {
               path = metadata.getProperty("other:" + this.statementType + "XPath");
            }

            // Teams aggregates expand through addAggregateValues, CatalogItems Variations through
            // addTempOrValue, and other aggregates holding a #TEMP name through addTempRows. Plain
            // values are written typed.
            if (isAggregate && StringUtils.equalsIgnoreCase(this.tableName, "Teams")) {
               this.addAggregateValues(path + outputName.toLowerCase(), column.getValue().evaluate().asString(""), metadata, body);
            } else if (StringUtils.equalsIgnoreCase(this.tableName, "CatalogItems") && StringUtils.equalsIgnoreCase(columnName, "Variations")) {
               this.addTempOrValue(path + outputName.toLowerCase(), converted, body);
            } else if (isAggregate && StringUtils.endsWith(converted, "#TEMP", true)) {
               this.addTempRows(path + outputName.toLowerCase(), converted, metadata.getProperty("other:aggregate"), body);
            } else if (!StringUtils.equalsIgnoreCase(columnName, "locationid") || this.containsAny(this.tableConfig.getProperty("other:criteriaColumnsInUpdateBody"), columnName) || this.queryBuilder.getFilters().containsKey("locationid")) {
               body.setTypedValue(path + outputName.toLowerCase(), converted, valueType);
            }

            // Refunds, and tables with other:idempotentWrites set, get an idempotency key. It is
            // written once per included column, each time to the same path with a new GUID.
            if (StringUtils.equalsIgnoreCase(this.tableName, "Refunds") || StringUtils.toBoolean(this.tableConfig.getProperty("other:idempotentWrites"), false)) {
               body.setTypedValue(basePath + "idempotency_key", StringUtils.newGuid(), ValueType.STRING);
            }
         }
      }

      // With sendKeyInBodyForUpdates, the WHERE Id is written at the Id column's updateXPath plus
      // its OutputName.
      if (this.statementType == StatementType.UPDATE && StringUtils.toBoolean(this.tableConfig.getProperty("other:sendKeyInBodyForUpdates"), false)) {
         String id = ColumnUtils.getCriteriaValue(this.query.getStatement().getWhere(), "Id");
         ColumnMetadata idMetadata = this.tableMetadata.getColumn("Id");
         body.setTypedValue(idMetadata.getProperty("other:updateXPath") + idMetadata.getProperty("other:OutputName"), id, ValueType.STRING);
      }

      // Criteria columns missing from the SET list are copied from existingRecord, so
      // loadExistingRecord must run first; empty stored values are skipped. For example, criteria
      // "LocationId" with a stored value L1 writes L1 at updateXPath plus "locationid", taken from
      // the lower-cased OutputName or column name.
      if (this.statementType == StatementType.UPDATE && this.existingRecord != null) {
         String criteriaColumns = this.tableConfig.getProperty("other:criteriaColumnsInUpdateBody");
         if (!StringUtils.isEmpty(criteriaColumns)) {
            for(String criteriaColumn : StringUtils.split(criteriaColumns, ",")) {
               criteriaColumn = criteriaColumn.trim();
               if (!this.containsColumn(columns, criteriaColumn)) {
                  String existingValue = this.existingRecord.get(criteriaColumn);
                  if (!StringUtils.isEmpty(existingValue)) {
                     ColumnMetadata metadata = this.tableMetadata.getColumn(criteriaColumn);
                     String outputName = StringUtils.toLowerCase(StringUtils.defaultIfEmpty(metadata.getProperty("other:OutputName"), criteriaColumn));
                     String typeName = TypeMapper.toTypeName(metadata.getDataType());
                     int valueType = ColumnUtils.toValueType(typeName, ValueType.STRING);
                     body.setTypedValue(metadata.getProperty("other:updateXPath") + outputName, ColumnUtils.convertValue(existingValue, typeName, "word"), valueType);
                  }
               }
            }
         }
      }

      if (bodyType == 1) {
         body.setTypedValue("/json/price_money/amount", amount, ValueType.NUMBER);
      }

      if (bodyType == 2) {
         body.setTypedValue("/json/price_money/currency_code", currency, ValueType.STRING);
      }

      return body.toString();
   }

   /**
    * Case-insensitive match of a column name against the statement's columns.
    */
   private boolean containsColumn(ColumnList<ColumnValue> columns, String columnName) {
      for(ColumnValue column : columns) {
         if (StringUtils.equalsIgnoreCase(column.getName(), columnName)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Searches a comma-separated list, trimmed and case-insensitive: "LocationId, TeamId" contains
    * "teamid". An empty list contains nothing.
    */
   private boolean containsAny(String columns, String columnName) {
      if (StringUtils.isEmpty(columns)) {
         return false;
      } else {
         for(String candidate : StringUtils.split(columns, ",")) {
            candidate = candidate.trim();
            if (StringUtils.equalsIgnoreCase(candidate, columnName)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns true when there is nothing to load: no table config, query or statement, or no
    * other:criteriaColumnsInUpdateBody. Returns false when the WHERE clause has no Id; otherwise
    * it reports whether a row matched. For example, Id 7 with LocationId L1 runs SELECT * FROM the
    * table WHERE Id = '7' AND LocationId = 'L1', with the values escaped.
    */
   protected boolean loadExistingRecord() throws QueryException {
      if (this.tableConfig != null && this.query != null && this.query.getStatement() != null) {
         Condition criteria = this.query.getStatement().getWhere();
         String criteriaColumns = this.tableConfig.getProperty("other:criteriaColumnsInUpdateBody");
         String id = ColumnUtils.getCriteriaValue(criteria, "Id");
         if (StringUtils.isEmpty(criteriaColumns)) {
            return true;
         } else if (StringUtils.isEmpty(id)) {
            return false;
         } else {
            StringBuilder sql = (new StringBuilder("SELECT * FROM ")).append(this.tableName).append(" WHERE Id = '").append(ColumnUtils.escapeSql(id)).append("'");

            for(String criteriaColumn : StringUtils.split(criteriaColumns, ",")) {
               criteriaColumn = criteriaColumn.trim();
               String criteriaValue = ColumnUtils.getCriteriaValue(criteria, criteriaColumn);
               // A criteria column without a WHERE value adds no condition.
               if (!StringUtils.isEmpty(criteriaValue)) {
                  sql.append(" AND ").append(criteriaColumn).append(" = '").append(ColumnUtils.escapeSql(criteriaValue)).append("'");
               }
            }

            Record[] rows = SqlExecutor.executeQuery(sql.append(";").toString(), this.connectionInfo);
            // Only the first matching row is kept.
            this.existingRecord = rows.length == 0 ? null : rows[0];
            return this.existingRecord != null;
         }
      } else {
         return true;
      }
   }

   /**
    * A value ending in #TEMP names a temp table whose metadata is loaded under the name without
    * #TEMP, so Variations#TEMP reads the metadata for Variations. Each row i becomes
    * outputName[i], with columns under their OutputName or aggregate names plus item_id set to
    * placeholderId and type ITEM_VARIATION. On INSERT, each row also gets a new "#"-prefixed id.
    * Any other value is written as raw JSON.
    */
   private void addTempOrValue(String outputName, String columnValue, JsonBodyBuilder jsonBodyBuilder) throws QueryException {
      try {
         if (StringUtils.endsWith(columnValue, "#TEMP", true)) {
            TableMetadata tempMetadata = ColumnUtils.loadTableMetadata(this.context, StringUtils.replace(columnValue, "#TEMP", ""));
            Record[] rows = TempTableLoader.load(this.connectionInfo.getTableAccess(), columnValue, null, null, false, true);

            for(int i = 0; i < rows.length; ++i) {
               Record row = rows[i];
               String[] keys = row.getKeys();

               for(int j = 0; j < keys.length; ++j) {
                  String name = keys[j];
                  ColumnMetadata metadata = tempMetadata.getColumn(name);
                  if (!StringUtils.isEmpty(metadata.getProperty("other:OutputName"))) {
                     name = metadata.getProperty("other:OutputName");
                  }

                  String typeName = TypeMapper.toTypeName(metadata.getDataType());
                  if (!StringUtils.isEmpty(metadata.getProperty("other:aggregate"))) {
                     typeName = "aggregate";
                     name = metadata.getProperty("other:aggregate");
                  }

                  // Types default to NUMBER when the type name maps to nothing.
                  int valueType = ColumnUtils.toValueType(typeName, ValueType.NUMBER);
                  jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/" + name, row.get(keys[j]), valueType);
               }

               jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/item_variation_data/item_id", this.placeholderId, ValueType.STRING);
               jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/type", "ITEM_VARIATION", ValueType.STRING);
               if (this.statementType == StatementType.INSERT) {
                  jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/id", "#" + StringUtils.newGuid(), ValueType.STRING);
               }
            }
         } else {
            jsonBodyBuilder.setTypedValue(outputName, columnValue, ValueType.RAW_JSON);
         }

      } catch (Exception e) {
         throw ExceptionWrapper.wrap(e);
      }
   }

   /**
    * Expands temp-table rows into outputName[i]. Row columns missing from the temp metadata are
    * skipped, and a value that is not a temp-table name is written as raw JSON.
    */
   private void addTempRows(String outputName, String tempTableName, String aggregate, JsonBodyBuilder jsonBodyBuilder) throws QueryException {
      try {
         if (StringUtils.endsWith(tempTableName, "#TEMP", true)) {
            TableMetadata tempMetadata = ColumnUtils.loadTableMetadata(this.context, StringUtils.replace(tempTableName, "#TEMP", ""));
            Record[] rows = TempTableLoader.load(this.connectionInfo.getTableAccess(), tempTableName, null, null, false, true);
            boolean isCatalogInsert = this.statementType == StatementType.INSERT && !StringUtils.isEmpty(this.context.getProperties().get("catalogObjectName"));
            String prefix = "";
            // A leading slash is dropped from the aggregate so it can be stripped from each
            // OutputName. Aggregate "/modifier_data/" with OutputName "modifier_data/name" gives
            // "name".
            if (!StringUtils.isEmpty(aggregate)) {
               prefix = aggregate;
               if (prefix.indexOf("/") == 0) {
                  prefix = prefix.substring(1);
               }
            }

            for(int i = 0; i < rows.length; ++i) {
               Record row = rows[i];
               String[] keys = row.getKeys();

               for(int j = 0; j < keys.length; ++j) {
                  String key = keys[j];
                  ColumnMetadata metadata = tempMetadata.findColumn(key, null);
                  if (metadata != null) {
                     String name = metadata.getProperty("other:OutputName");
                     if (!StringUtils.isEmpty(prefix) && StringUtils.startsWith(name, prefix, false)) {
                        name = name.substring(prefix.length());
                     }

                     // An empty name falls back to other:internalname, then to the lower-cased
                     // key.
                     if (StringUtils.isEmpty(name)) {
                        name = StringUtils.defaultIfEmpty(metadata.getProperty("other:internalname"), StringUtils.toLowerCase(key));
                     }

                     String typeName = TypeMapper.toTypeName(metadata.getDataType());
                     if (!StringUtils.isEmpty(metadata.getProperty("other:aggregate"))) {
                        typeName = "aggregate";
                        name = metadata.getProperty("other:aggregate");
                     }

                     // On catalog INSERTs, a key column gets a new "#"-prefixed GUID instead of
                     // its row value. With __httptestfile set, a fixed id is used, so the body
                     // does not vary between runs.
                     if (isCatalogInsert && metadata.isKey()) {
                        String newId = StringUtils.isEmpty(this.settings.get("__httptestfile")) ? "#" + StringUtils.newGuid() : "#bcc6c439-7e80-4c9a-b952-e1ca3e9ff7da";
                        jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/" + name, newId, ValueType.STRING);
                     } else {
                        jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/" + name, row.get(keys[j]), ColumnUtils.toValueType(typeName, ValueType.NUMBER));
                     }
                  }
               }
            }
         } else {
            jsonBodyBuilder.setTypedValue(outputName, tempTableName, ValueType.RAW_JSON);
         }

      } catch (Exception e) {
         throw ExceptionWrapper.wrap(e);
      }
   }

   /**
    * Only DATE columns with a value are reparsed and written as yyyy-MM-dd; every other value
    * passes through unchanged.
    */
   private String formatValue(String value, ColumnMetadata metadata) throws QueryException {
      if (metadata.getDataType() == java.sql.Types.DATE && !StringUtils.isEmpty(value)) {
         return DateFormatter.parse(value, false, true).format("yyyy-MM-dd");
      } else {
         return value;
      }
   }

   /**
    * For an UPDATE, each column with a WHERE value is written under /json/object/ at its aggregate
    * path or OutputName, and the id value becomes placeholderId. For an INSERT, a new "#"-prefixed
    * id is written and kept as placeholderId only for ITEM objects. Every statement type then gets
    * an idempotency key and the object type. filter is returned unchanged.
    */
   private String addObjectFields(JsonBodyBuilder jsonBodyBuilder, String filter) throws QueryException {
      if (this.statementType == StatementType.UPDATE) {
         Query currentQuery = (Query)this.context.getObject("query");

         for(ColumnMetadata metadata : this.tableMetadata.getColumns()) {
            String value = this.formatValue(ColumnUtils.getCriteriaValue(currentQuery.getUpdate().getWhere(), metadata.getName()), metadata);
            if (!StringUtils.isEmpty(value)) {
               if (!StringUtils.isEmpty(metadata.getProperty("other:aggregate"))) {
                  jsonBodyBuilder.setTypedValue("/json/object/" + metadata.getProperty("other:aggregate"), value, ValueType.AGGREGATE);
               } else {
                  jsonBodyBuilder.setTypedValue("/json/object/" + metadata.getProperty("other:OutputName"), value, ColumnUtils.toValueType(TypeMapper.toTypeName(metadata.getDataType()), ValueType.STRING));
               }

               if (StringUtils.equalsIgnoreCase(metadata.getName(), "id")) {
                  this.placeholderId = value;
               }
            }
         }
      } else if (this.statementType == StatementType.INSERT) {
         String newId = StringUtils.isEmpty(this.settings.get("__httptestfile")) ? "#" + StringUtils.newGuid() : "#bcc6c439-7e80-4c9a-b952-e1ca3e9ff7da";
         if (StringUtils.equalsIgnoreCase(this.context.getProperties().get("catalogObjectName"), "ITEM")) {
            this.placeholderId = newId;
         }

         jsonBodyBuilder.setTypedValue("/json/object/id", newId, ValueType.STRING);
      }

      jsonBodyBuilder.setTypedValue("/json/idempotency_key", StringUtils.isEmpty(this.settings.get("__httptestfile")) ? StringUtils.newGuid() : "2167a5b8-347c-4857-b1f4-5039417caf2e", ValueType.STRING);
      jsonBodyBuilder.setTypedValue("/json/object/type", this.context.getProperties().get("catalogObjectName"), ValueType.STRING);
      return filter;
   }

   private void addAggregateValues(String outputName, String value, ColumnMetadata metadata, JsonBodyBuilder jsonBodyBuilder) throws QueryException {
      // #TEMP must end the value, compared in upper case. For "Rates#temp" (length 10), the first
      // #TEMP is at index 5, which equals 10 minus 5. Any other value must be structured text and
      // is sent as raw JSON.
      boolean isTempTable = value.toUpperCase().indexOf("#TEMP") > -1 && value.toUpperCase().indexOf("#TEMP") == value.length() - 5;
      // starts with '<', '[' or '{'
      boolean isStructured = value.indexOf('<') == 0 || value.indexOf('[') == 0 || value.indexOf('{') == 0;
      this.tableAccess = this.connectionInfo.getTableAccess();
      String childTable = "";
      // Items and ModifierLists pass a child table name to TempTableLoader along with the column
      // name; other tables pass an empty child name.
      if (StringUtils.equalsIgnoreCase(this.query.getStatement().getTableName(), "Items")) {
         childTable = "ItemVariations";
      } else if (StringUtils.equalsIgnoreCase(this.query.getStatement().getTableName(), "ModifierLists")) {
         childTable = "ModifierOptions";
      }

      if (isTempTable) {
         TableMetadata tempMetadata = ColumnUtils.loadTableMetadata(this.context, value.substring(0, value.toUpperCase().indexOf("#TEMP")));
         Record[] rows;

         try {
            rows = TempTableLoader.load(this.tableAccess, value, metadata.getName(), childTable, true, true);
         } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
         }

         if (rows != null) {
            for(int i = 0; i < rows.length; ++i) {
               for(String key : rows[i].getKeys()) {
                  ColumnMetadata keyMetadata = tempMetadata.getColumn(key);
                  // Value types come from each temp column's SQL data type, defaulting to STRING
                  // when unmapped.
                  int valueType = ColumnUtils.dataTypeToValueType(keyMetadata.getDataType(), ValueType.STRING);
                  jsonBodyBuilder.setTypedValue(outputName + "[" + i + "]/" + keyMetadata.getProperty("other:OutputName"), rows[i].get(key), valueType);
               }
            }
         }
      } else {
         if (!isStructured) {
            throw ErrorFactory.create(393220, "The value inserted for Aggregate is not valid");
         }

         jsonBodyBuilder.setTypedValue(outputName, value, ValueType.RAW_JSON);
      }

   }

   /**
    * Writes one row as one entry under the bulk root. The entry key is a new GUID, or a fixed
    * value plus position when __httptestfile is set. The exception is an UPDATE without
    * other:bulkEntryKeyIsRequestId, where the key is the row's key value and a missing key is an
    * error.
    */
   private void addBulkEntries(JsonBodyBuilder jsonBodyBuilder, ArrayList<BulkEntry> bulkEntryList, int position) throws QueryException {
      boolean isUpdate = this.statementType == StatementType.UPDATE;
      boolean isDelete = this.statementType == StatementType.DELETE;
      boolean sendKeyInBody = StringUtils.toBoolean(this.tableConfig.getProperty("other:sendKeyInBodyForUpdates"), false);
      boolean keyIsRequestId = StringUtils.toBoolean(this.tableConfig.getProperty("other:bulkEntryKeyIsRequestId"), false);
      String entryId = StringUtils.isEmpty(this.settings.get("__httptestfile")) ? StringUtils.newGuid() : "bcc6c439-7e80-4c9a-b952-e1ca3e9ff7da" + position;
      if (isUpdate && !keyIsRequestId) {
         entryId = this.findBulkId(bulkEntryList);
         if (StringUtils.isEmpty(entryId)) {
            throw ErrorFactory.create(393218, "Column {0} is required", this.requiredIdColumn());
         }
      }

      // The root comes from other:bulkRequestRoot, else from the Xpath setting, and gets a
      // trailing slash. Root "/json/objects" with key "k1" gives the entry path /json/objects/k1.
      String root = StringUtils.defaultIfEmpty(this.tableConfig.getProperty("other:bulkRequestRoot"), this.settings.get("Xpath"));
      if (StringUtils.isEmpty(root)) {
         throw ErrorFactory.create(393220, "The table {0} does not declare where a bulk request body starts, so its rows cannot be batched. Set other:bulkRequestRoot on the table.", this.tableName);
      }

      if (!root.endsWith("/")) {
         root = root + "/";
      }

      String entryPath = root + entryId;
      // For UPDATEs, or tables using request-id keys, and never for DELETEs, values nest under
      // other:bulkUpdateRequestKey inside the entry. Without such a key they sit directly on the
      // entry.
      String requestKey = !isDelete && (isUpdate || keyIsRequestId) ? this.tableConfig.getProperty("other:bulkUpdateRequestKey") : null;
      String valuePath = StringUtils.isEmpty(requestKey) ? entryPath : entryPath + "/" + requestKey;
      String rootColumns = this.tableConfig.getProperty("other:bulkEntryRootColumns");

      for(BulkEntry entry : bulkEntryList) {
         ColumnMetadata metadata = entry.getColumn();
         boolean isKey = metadata.isKey();
         // Skipped are: key columns unless the key is the request id; non-key columns on a DELETE;
         // and read-only columns, unless this is an UPDATE with sendKeyInBodyForUpdates or the
         // column is the request-id key.
         if (isKey && !keyIsRequestId || isDelete && !isKey || entry.column.isReadOnly() && (!isUpdate || !sendKeyInBody) && (!keyIsRequestId || !isKey)) {
            continue;
         }

         String name = StringUtils.defaultIfEmpty(metadata.getProperty("other:OutputName"), entry.column.getName().toLowerCase());
         String typeName = TypeMapper.toTypeName(metadata.getDataType());
         if (!StringUtils.isEmpty(metadata.getProperty("other:aggregate"))) {
            typeName = "aggregate";
         }

         // Columns named in other:bulkEntryRootColumns go directly under the entry instead of
         // under the request key.
         String targetPath = this.containsAny(rootColumns, entry.column.getName()) ? entryPath : valuePath;
         jsonBodyBuilder.setTypedValue(targetPath + "/" + name, entry.getValue(), ColumnUtils.toValueType(typeName, BulkKind.DEFAULT_TYPE));
      }

      // With sendKeyInBodyForUpdates, the entry key is also written under other:idAttrForBulk at
      // the entry and as id under the value path. An idempotency key is added when
      // other:idempotentWrites is set.
      if (isUpdate && sendKeyInBody) {
         jsonBodyBuilder.setTypedValue(entryPath + "/" + this.tableConfig.getProperty("other:idAttrForBulk"), entryId, ValueType.STRING);
         jsonBodyBuilder.setTypedValue(valuePath + "/id", entryId, ValueType.STRING);
         if (StringUtils.toBoolean(this.tableConfig.getProperty("other:idempotentWrites"), false)) {
            jsonBodyBuilder.setTypedValue(entryPath + "/idempotency_key", StringUtils.newGuid(), ValueType.STRING);
         }
      }
   }

   /**
    * Returns the value of the first key column among the entries, or null when there is none.
    */
   private String findBulkId(ArrayList<BulkEntry> bulkEntryList) throws QueryException {
      for(BulkEntry entry : bulkEntryList) {
         if (entry.getColumn().isKey()) {
            return entry.getValue();
         }
      }

      return null;
   }

   /**
    * Name of the first key column, used in "is required" errors; Id when the table has no key
    * column.
    */
   private String requiredIdColumn() throws QueryException {
      for(ColumnMetadata metadata : this.tableMetadata.getColumns()) {
         if (metadata.isKey()) {
            return metadata.getName();
         }
      }

      return "Id";
   }

   /**
    * Turns the current row into column/value entries in result-set order. Null values are dropped
    * unless sendNullColumns is set.
    */
   private ArrayList<BulkEntry> readRowColumns(Rows sourceRows, RowContext requestContextArg, boolean sendNullColumns) throws QueryException {
      ArrayList<BulkEntry> entries = new ArrayList<>();
      String[] columnNames = sourceRows.getColumnNames();

      for(int i = 0; i < columnNames.length; ++i) {
         String columnName = columnNames[i];
         String value = sourceRows.getString(sourceRows.findColumn(columnName));
         if (value != null || sendNullColumns) {
            BulkEntry entry = new BulkEntry();
            entry.value = value;
            entry.setColumn(this.tableMetadata.getColumn(columnName));
            entries.add(entry);
         }
      }

      return entries;
   }

   /**
    * Cuts the rows into bulk bodies of batchSize rows each and records every body's row count in
    * batchRowCounts. With batchSize 2 and 5 rows you get three bodies with counts 2, 2 and 1.
    * batchSize 0 gives one body, and no rows give no bodies.
    */
   protected ArrayList<String> buildBatches(Rows sourceRows, RowContext requestContextArg, boolean sendNullColumns) throws QueryException {
      JsonBodyBuilder body = new JsonBodyBuilder();
      ArrayList<String> batches = new ArrayList<>();
      int position = 0;
      int rowCount = 0;

      while(sourceRows.next()) {
         // position is passed before it is incremented and restarts at 0 in each body, so it
         // indexes the row within its own body.
         this.addBulkEntries(body, this.readRowColumns(sourceRows, requestContextArg, sendNullColumns), position++);
         // rowCount + 1 is the number of rows read so far, so a body is closed after every
         // batchSize-th row.
         if (this.batchSize > 0 && (rowCount + 1) % this.batchSize == 0) {
            batches.add(body.toString());
            this.batchRowCounts.add(position);
            body.clear();
            position = 0;
         }

         ++rowCount;
      }

      // The last, partly filled body is kept only if something was written to it.
      if (!"".equals(body.toString())) {
         batches.add(body.toString());
         this.batchRowCounts.add(position);
         body.clear();
      }

      return batches;
   }

   /**
    * Works like buildBatches, but each body holds only an array of ids under /json/ plus
    * other:bulkIdArrayKey. outIds gets each body's ids in the same order as the returned bodies,
    * so batchSize 2 with ids a, b, c gives bodies [a, b] and [c]. Every row must carry a key
    * value.
    */
   protected ArrayList<String> buildIdBatches(Rows sourceRows, ArrayList<ArrayList<String>> outIds) throws QueryException {
      String idArrayKey = this.tableConfig.getProperty("other:bulkIdArrayKey");
      if (StringUtils.isEmpty(idArrayKey)) {
         throw ErrorFactory.create(393220, "The table {0} does not support bulk operations that send a list of ids.", this.tableName);
      } else {
         JsonBodyBuilder body = new JsonBodyBuilder();
         ArrayList<String> batches = new ArrayList<>();
         ArrayList<String> batchIds = new ArrayList<>();
         int rowCount = 0;
         int position = 0;

         while(sourceRows.next()) {
            String id = this.findBulkId(this.readRowColumns(sourceRows, null, false));
            if (StringUtils.isEmpty(id)) {
               throw ErrorFactory.create(393218, "Column {0} is required", this.requiredIdColumn());
            }

            // position indexes the id within the current body, giving element [0], [1] and so on
            // of the array.
            body.setTypedValue("/json/" + idArrayKey + "[" + position + "]", id, ValueType.STRING);
            batchIds.add(id);
            ++position;
            if (this.batchSize > 0 && (rowCount + 1) % this.batchSize == 0) {
               batches.add(body.toString());
               outIds.add(batchIds);
               body.clear();
               batchIds = new ArrayList<>();
               position = 0;
            }

            ++rowCount;
         }

         if (!StringUtils.isEmpty(body.toString())) {
            batches.add(body.toString());
            outIds.add(batchIds);
            body.clear();
         }

         return batches;
      }
   }

   /**
    * Publishes the first key column whose OutputName field has a value in the response as that
    * column's output value.
    */
   protected void setIdFromResponse(Record responseRecord) throws QueryException {
      for(ColumnMetadata metadata : this.tableMetadata.getColumns()) {
         if (metadata.isKey() && !StringUtils.isEmpty(responseRecord.get(metadata.getProperty("other:OutputName")))) {
            this.context.setOutputValue(metadata.getName(), responseRecord.get(metadata.getProperty("other:OutputName")));
            break;
         }
      }

   }

   protected void applyAggregates(String xpath) throws QueryException {
      ColumnMetadata[] columns = this.tableMetadata.getColumns();

      for(ColumnMetadata metadata : columns) {
         ColumnUtils.applyAggregate(metadata, this.settings, "other:aggregate", "aggregatexpaths#", "aggregatenames#", xpath);
      }

   }

   /**
    * Callback that sends one record carrying the connection's OAuth access token. runAndCheck
    * drives it through ActionRunner and turns the collected errors into an exception.
    */
   public class OAuthRequest implements Callback {
      private final RequestContext context;
      private final ResultHandler callback;
      private final Record record;
      private final RecordListener listener;
      private final ConnectionInfo connection;

      public OAuthRequest(RequestContext context, ResultHandler callback, Record record, RecordListener listener) throws QueryException {
         this.context = context;
         this.callback = callback;
         this.record = record;
         this.listener = listener;
         this.connection = (ConnectionInfo)context.getObject("connection");
      }

      public void runAndCheck() throws QueryException {
         try {
            ActionRunner runner = new ActionRunner(this.connection, this);
            runner.run();
            List errors = runner.getErrors();
            // Only the last collected error is rethrown, and it too passes through
            // ExceptionWrapper.wrap in the catch below.
            if (errors.size() > 0) {
               throw (QueryException)errors.get(errors.size() - 1);
            }
         } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
         }
      }

      @Override
      public void sendRequest() throws QueryException {
         // The token is read at send time, so it reflects the connection's current
         // oauthaccesstoken property.
         this.record.set("token", this.connection.getProperty("oauthaccesstoken"));
         this.context.send(this.callback, this.record, this.listener);
      }

      @Override
      public List<Record> getPendingRecords() throws Exception {
         // Always returns null, so this callback reports no pending records.
         return null;
      }
   }
}
