/*
 * Creates a Square order from request parameters and, when AutoCharge is true, pays for it with a
 * second request. configure reads the settings, builds the order JSON and POSTs it to
 * locations/{locationId}/orders with this object as response handler; with AutoCharge it then
 * clears needsPayment and POSTs a payment built from fields that handleResponse fills from the
 * order response. Line items and discounts given as #TEMP table names are expanded from temporary
 * tables, and buildOrderJson merges them into the shared jsonBuilder. handleResponse writes one
 * result row: after the order when not charging, otherwise after the payment.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SquareOrderCreator implements ResultHandler, RequestListener {
    private RequestContext request;
    private ConnectionInfo connection;
    private Record requestParams;
    private boolean autoCharge = false;
    /**
     * orderAmount, orderCurrency and orderId are set by handleResponse from the order response and
     * read by buildPaymentJson.
     */
    private String orderAmount = null;
    private String orderCurrency = null;
    private String orderId = null;
    private String cardNonce = null;
    private String customerCardId = null;
    private String customerId = null;
    private String referenceId = null;
    private String locationId = null;
    // true while the order response is expected, false once the payment request is sent
    private boolean needsPayment = true;
    private String lineItemsJson = null;
    /**
     * Line-item discount objects joined by |||, filled by buildLineItems and split again in
     * buildOrderJson; stays null when no line item had discounts.
     */
    private String discountsText = null;
    protected OperationMetadata operation;
    /**
     * Order body shared by buildOrderJson and appendTempTableRows, which both write paths into it.
     */
    protected JsonBodyBuilder jsonBuilder = new JsonBodyBuilder();
    /**
     * Production endpoint; configure may replace it with the sandbox host or a BaseURL parameter,
     * and it must end with a slash because path parts are appended directly.
     */
    private String baseUrl = "https://connect.squareup.com/v2/";

    @Override
    public void configure(RequestContext request) throws QueryException {
        this.request = request;
        this.connection = (ConnectionInfo) request.getObject("connection");
        this.requestParams = request.getInput();
        this.operation = ColumnUtils.getOperation(request, "CreateOrder");
        // Properties are copied into requestParams before any of the lookups below read it.
        StringUtils.copyProperties(request.getProperties(), this.requestParams, false);
        // UseSandbox switches to the sandbox host first, then a non-empty BaseURL replaces
        // whichever host was chosen.
        if (StringUtils.toBoolean(this.requestParams.get("UseSandbox"), false)) {
            this.baseUrl = "https://connect.squareupsandbox.com/v2/";
        }
        this.baseUrl = StringUtils.defaultIfEmpty(this.requestParams.get("BaseURL"), this.baseUrl);

        // A locationId request parameter wins; the connection's locationId property is only the
        // fallback.
        if (StringUtils.isEmpty(this.locationId = this.request.getParameter("locationId"))) {
            this.locationId = this.connection.getProperty("locationId");
        }

        if (StringUtils.isEmpty(this.locationId)) {
            throw ErrorFactory.missingLocationId();
        } else {
            String ordersUrl = this.baseUrl + "locations/" + this.locationId + "/orders";
            String lineItemsTable = this.request.getParameter("OrderLineItems");
            // Only a #TEMP table name is expanded here; buildLineItems also fills discountsText,
            // so it must run before buildOrderJson reads that field.
            if (!StringUtils.isEmpty(lineItemsTable) && StringUtils.endsWith(lineItemsTable, "#TEMP", true)) {
                this.lineItemsJson = this.buildLineItems(lineItemsTable);
            }

            // Only the text true, ignoring case, turns autocharge on; any other value leaves it
            // off.
            if (!StringUtils.isEmpty(this.requestParams.get("AutoCharge")) && StringUtils.equalsIgnoreCase(this.requestParams.get("AutoCharge"), "true")) {
                this.autoCharge = true;
            }

            if (!StringUtils.isEmpty(this.requestParams.get("CardNonce"))) {
                this.cardNonce = this.requestParams.get("CardNonce");
            }

            if (!StringUtils.isEmpty(this.requestParams.get("CustomerCardId"))) {
                this.customerCardId = this.requestParams.get("CustomerCardId");
            }

            if (!StringUtils.isEmpty(this.requestParams.get("CustomerId"))) {
                this.customerId = this.requestParams.get("CustomerId");
            }

            if (!StringUtils.isEmpty(this.requestParams.get("ReferenceId"))) {
                this.referenceId = this.requestParams.get("ReferenceId");
            }

            // Charging needs a payment source: a card nonce alone, or both a customer id and a
            // customer card id; e.g. CustomerId without CustomerCardId and no nonce fails here.
            if (this.autoCharge && StringUtils.isEmpty(this.cardNonce) && (StringUtils.isEmpty(this.customerId) || StringUtils.isEmpty(this.customerCardId))) {
                throw ErrorFactory.invalidArgument("You must specify either CardNonce or (CustomerCardId and CustomerId) in order to use the autocharge feature.");
            } else {
                String orderJson = this.buildOrderJson();
                // The order response reaches handleResponse while needsPayment is still true.
                new LocationsFetcher().send(request, "POST", ordersUrl, orderJson, this);
                if (this.autoCharge) {
                    String paymentsUrl = this.baseUrl + "payments";
                    // needsPayment must turn false before the second send so the payment response
                    // takes the else branch of handleResponse; buildPaymentJson uses the order id
                    // and total stored when the order response was handled.
                    this.needsPayment = false;
                    new LocationsFetcher().send(request, "POST", paymentsUrl, this.buildPaymentJson(), this);
                }

            }
        }
    }

    /**
     * Writes every operation input column that has an internal name and a non-empty request value
     * into jsonBuilder at /json/ plus that internal name, then appends the line-item discounts,
     * and returns the whole body.
     */
    private String buildOrderJson() throws QueryException {
        String[] taxColumns = new String[]{"OrderTaxAmountMoneyAmount", "OrderTaxAmountMoneyCurrency", "OrderTaxAppliedMoneyAmount", "OrderTaxAppliedMoneyCurrency", "OrderTaxCatalogObjectId", "OrderTaxName", "OrderTaxPercentage", "OrderTaxScope", "OrderTaxType", "OrderTaxUID"};
        String[] discountColumns = new String[]{"OrderDiscountAmountMoneyAmount", "OrderDiscountAmountMoneyCurrency", "OrderDiscountAppliedMoneyAmount", "OrderDiscountAppliedMoneyCurrency", "OrderDiscountCatalogObjectId", "OrderDiscountName", "OrderDiscountPercentage", "OrderDiscountScope", "OrderDiscountType", "OrderDiscountUID"};
        // Number of order-level discount rows written from a temp table, so line-item discounts
        // are indexed after them.
        int discountOffset = 0;

        for (int index = 0; index < this.operation.getColumnCount(); ++index) {
            OperationColumn column = this.operation.getColumn(index);
            String name = column.getName();
            if (!StringUtils.isEmpty(column.getProperty("other:internalname")) && column.getDirection() == OperationColumn.INPUT && this.request.getValueLength(name) > 0) {
                // Tax or discount columns get the JSON-aware handling only when OrderTaxes or
                // OrderDiscounts is set; otherwise they fall to the plain typed write in the outer
                // else.
                if ((!StringUtils.contains(taxColumns, name, true) || !StringUtils.isEmpty(this.request.getParameter("OrderTaxes"))) && (!StringUtils.contains(discountColumns, name, true) || !StringUtils.isEmpty(this.request.getParameter("OrderDiscounts")))) {
                    String value = this.request.getParameter(name);
                    // Aggregate columns carry JSON: line items built earlier, a #TEMP table whose
                    // rows are expanded, or raw JSON text.
                    if (!StringUtils.isEmpty(column.getProperty("other:aggregate"))) {
                        if (StringUtils.equalsIgnoreCase(name, "OrderLineItems")) {
                            // Prefers the expanded temp-table line items; without them the
                            // parameter is taken as raw JSON.
                            if (!StringUtils.isEmpty(this.lineItemsJson)) {
                                this.jsonBuilder.setTypedValue("/json/" + column.getProperty("other:internalname"), this.lineItemsJson, ValueType.RAW_JSON);
                            } else {
                                this.jsonBuilder.setTypedValue("/json/" + column.getProperty("other:internalname"), value, ValueType.RAW_JSON);
                            }
                        } else if (StringUtils.endsWith(value, "#TEMP", true)) {
                            // Temp-table rows go straight into jsonBuilder; only for
                            // OrderDiscounts is the written row count kept as the offset.
                            int rowCount = this.appendTempTableRows(value);
                            if (StringUtils.equalsIgnoreCase(name, "OrderDiscounts")) {
                                discountOffset = rowCount;
                            }
                        } else {
                            this.jsonBuilder.setTypedValue("/json/" + column.getProperty("other:internalname"), value, ValueType.RAW_JSON);
                        }
                    } else {
                        // Scalar values are typed from the column's data type, falling back to
                        // STRING.
                        this.jsonBuilder.setTypedValue("/json/" + column.getProperty("other:internalname"), value, ColumnUtils.dataTypeToValueType(column.getDataType(), ValueType.STRING));
                    }
                } else {
                    this.jsonBuilder.setTypedValue("/json/" + column.getProperty("other:internalname"), this.request.getParameter(name), ColumnUtils.dataTypeToValueType(column.getDataType(), ValueType.STRING));
                }
            }
        }

        // e.g. two order-level discount rows give discountOffset 2, so three line-item discounts
        // land at discounts[2], [3] and [4].
        if (!StringUtils.isEmpty(this.discountsText)) {
            String[] discounts = StringUtils.split(this.discountsText, "|||");

            for (int index = 0; index < discounts.length; ++index) {
                this.jsonBuilder.setTypedValue("/json/order/discounts[" + (discountOffset + index) + "]", discounts[index], ValueType.RAW_JSON);
            }
        }

        return this.jsonBuilder.toString();
    }

    /**
     * Turns each row of the named temp table into /json/order/line_items[row], mapping its keys
     * through the OrderItems table metadata, checks that the items carry enough data, stores
     * line-item discount objects in discountsText and returns only the line_items array text.
     */
    private String buildLineItems(String tableName) throws QueryException {
        TableAccess tempStore = this.connection.getTableAccess();
        JsonBodyBuilder builder = new JsonBodyBuilder();
        builder.setIndented(false);
        // These flags are gathered over all rows together, not checked per row.
        boolean hasQuantity = false;
        boolean hasBasePriceAmount = false;
        boolean hasBasePriceCurrency = false;
        boolean hasCatalogObjectId = false;
        ArrayList discountList = new ArrayList();
        String prefix = "line_items";

        try {
            TableMetadata table = ColumnUtils.loadTableMetadata(this.request, "OrderItems");
            Record[] rows = TempTableLoader.load(tempStore, tableName, "", "", false, true);
            int rowIndex = 0;
            int rowCount = rows.length;

            for (int i = 0; i < rowCount; ++i) {
                Record row = rows[i];
                String[] names = row.getKeys();
                int nameCount = names.length;

                for (int j = 0; j < nameCount; ++j) {
                    String name = names[j];
                    String value = row.get(name);
                    // Empty values and keys unknown to OrderItems are skipped without error.
                    if (!StringUtils.isEmpty(value)) {
                        ColumnMetadata column = table.findColumn(name, null);
                        if (column != null) {
                            String columnName = column.getName();
                            if (StringUtils.equalsIgnoreCase(columnName, "Quantity")) {
                                hasQuantity = true;
                            }

                            if (StringUtils.equalsIgnoreCase(columnName, "BasePriceMoneyAmount")) {
                                hasBasePriceAmount = true;
                            }

                            if (StringUtils.equalsIgnoreCase(columnName, "BasePriceMoneyCurrency")) {
                                hasBasePriceCurrency = true;
                            }

                            if (StringUtils.equalsIgnoreCase(columnName, "CatalogObjectId")) {
                                hasCatalogObjectId = true;
                            }

                            String aggregate = column.getProperty("other:aggregate");
                            String subPath;
                            String text;
                            if (!StringUtils.isEmpty(aggregate)) {
                                // Drops the line_items prefix and the one separator after it, e.g.
                                // line_items/note becomes note.
                                subPath = this.substring(aggregate, prefix.length() + 1, aggregate.length());
                                if (StringUtils.equalsIgnoreCase(columnName, "Discounts")) {
                                    // A Discounts value names another temp table; buildDiscounts
                                    // returns its uid refs for this item and adds the full
                                    // discount objects to discountList.
                                    text = this.buildDiscounts(value, discountList, tempStore);
                                    builder.setTypedValue("/json/order/line_items[" + rowIndex + "]/" + subPath, text, ValueType.RAW_JSON);
                                } else {
                                    builder.setTypedValue("/json/order/line_items[" + rowIndex + "]/" + subPath, value, ValueType.RAW_JSON);
                                }
                            } else {
                                // Non-aggregate columns are written only when their output name
                                // starts with line_items, compared in lowercase; others are
                                // ignored.
                                text = column.getProperty("other:OutputName");
                                if (!StringUtils.isEmpty(text) && StringUtils.toLowerCase(text).startsWith(prefix)) {
                                    subPath = this.substring(text, prefix.length() + 1, text.length());
                                    int type = ColumnUtils.dataTypeToValueType(column.getDataType(), ValueType.STRING);
                                    builder.setTypedValue("/json/order/line_items[" + rowIndex + "]/" + subPath, value, type);
                                }
                            }
                        }
                    }
                }

                // Advances for every row, so the line_items index equals the row position even
                // when a row wrote nothing.
                ++rowIndex;
            }
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }

        // Joins discount objects with ||| for buildOrderJson to split; discountsText stays null
        // when no row had discounts.
        if (discountList.size() > 0) {
            StringBuilder discounts = new StringBuilder();

            for (int i = 0; i < discountList.size(); ++i) {
                if (i > 0) {
                    discounts.append("|||");
                }

                discounts.append((String) discountList.get(i));
            }

            this.discountsText = discounts.toString();
        }

        // Passes when the rows together supply Quantity, BasePriceMoneyAmount and
        // BasePriceMoneyCurrency, or Quantity and CatalogObjectId; an empty table always fails.
        if (!hasQuantity || !hasBasePriceAmount || !hasBasePriceCurrency) {
            if (!hasQuantity || !hasCatalogObjectId) {
                throw ErrorFactory.create(393218, "You must specify at least one order item if you want to create an order. The required inputs for creating an order item are:\n For custom items: \n 1) Quantity \n 2) BasePriceMoneyAmount \n 3) BasePriceMoneyCurrency \n For catalog-based items: \n 1) Quantity \n 2) CatalogObjectId");
            }
        }

        // The cut below of 23 leading and 2 trailing characters fits an unindented
        // {"order":{"line_items": opening and the closing }}, which is why the builder was set
        // unindented.
        String json = builder.toString();
        // keep only the line_items array of the generated order JSON
        json = this.substring(json, 23, json.length() - 2);
        return json;
    }

    /**
     * Builds one discount object per row of the named temp table, appends each to discountList,
     * and returns a JSON array of discount_uid references for the line item, in row order.
     */
    private String buildDiscounts(String tableName, ArrayList discountList, TableAccess tempStore) throws QueryException {
        try {
            Record[] rows = TempTableLoader.load(tempStore, tableName, "", "", false, true);
            JsonBodyBuilder refsBuilder = new JsonBodyBuilder();
            refsBuilder.setIndented(false);
            int index = 0;
            int rowCount = rows.length;

            for (int i = 0; i < rowCount; ++i) {
                Record row = rows[i];
                String discountUid = null;
                JsonBodyBuilder discountBuilder = new JsonBodyBuilder();
                discountBuilder.setIndented(false);
                String scope = null;
                String[] names = row.getKeys();
                int nameCount = names.length;

                for (int j = 0; j < nameCount; ++j) {
                    String name = names[j];
                    String value = row.get(name);
                    if (StringUtils.isEmpty(value)) {
                        continue;
                    }

                    // Keys are matched ignoring case; keys not listed here are dropped.
                    if (StringUtils.equalsIgnoreCase(name, "discount_uid")) {
                        discountUid = value;
                        discountBuilder.setTypedValue("/json/uid", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "catalog_object_id")) {
                        discountBuilder.setTypedValue("/json/catalog_object_id", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "name")) {
                        discountBuilder.setTypedValue("/json/name", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "type")) {
                        discountBuilder.setTypedValue("/json/type", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "applied_money_amount")) {
                        // Money amounts are typed NUMBER; every other field, percentage included,
                        // is a STRING.
                        discountBuilder.setTypedValue("/json/applied_money/amount", value, ValueType.NUMBER);
                    } else if (StringUtils.equalsIgnoreCase(name, "applied_money_currency")) {
                        discountBuilder.setTypedValue("/json/applied_money/currency", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "amount_money_amount")) {
                        discountBuilder.setTypedValue("/json/amount_money/amount", value, ValueType.NUMBER);
                    } else if (StringUtils.equalsIgnoreCase(name, "amount_money_currency")) {
                        discountBuilder.setTypedValue("/json/amount_money/currency", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "percentage")) {
                        discountBuilder.setTypedValue("/json/percentage", value, ValueType.STRING);
                    } else if (StringUtils.equalsIgnoreCase(name, "scope")) {
                        scope = value;
                        discountBuilder.setTypedValue("/json/scope", value, ValueType.STRING);
                    }
                }

                if (StringUtils.isEmpty(scope)) {
                    discountBuilder.setTypedValue("/json/scope", "LINE_ITEM", ValueType.STRING);
                }

                discountList.add(discountBuilder.toString());
                // One ref per row, added alongside its object in discountList, so refs and objects
                // stay in the same order.
                refsBuilder.setTypedValue("/json/refs[" + index + "]/discount_uid", discountUid, ValueType.STRING);
                ++index;
            }

            String json = refsBuilder.toString();
            // Keeps only the text from the first [ to the last ], which is the refs array without
            // its wrapping object.
            int start = json.indexOf("[");
            int end = json.lastIndexOf("]");
            json = json.substring(start, end + 1);
            return json;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    /**
     * Writes each row of the named temp table into jsonBuilder by matching row keys to operation
     * column names and replacing [0] in each column's internal name with the row's index; returns
     * how many rows wrote something.
     */
    private int appendTempTableRows(String tableName) throws QueryException {
        try {
            TableAccess tempStore = this.connection.getTableAccess();
            Record[] rows = TempTableLoader.load(tempStore, tableName, tableName, "", true, true);
            int rowIndex = 0;
            int rowCount = rows.length;

            for (int i = 0; i < rowCount; ++i) {
                Record row = rows[i];
                boolean written = false;
                OperationColumn[] columns = this.operation.getColumns();
                int columnCount = columns.length;

                for (int j = 0; j < columnCount; ++j) {
                    OperationColumn column = columns[j];
                    String name = column.getName();
                    String value = row.get(name);
                    String orderPrefix = "order";
                    // Falls back to the key without the order prefix, e.g. column
                    // OrderDiscountName is looked up as DiscountName when the row has no
                    // OrderDiscountName.
                    if (StringUtils.isEmpty(value) && name.length() > orderPrefix.length() && StringUtils.toLowerCase(name).startsWith(orderPrefix)) {
                        value = row.get(name.substring(orderPrefix.length()));
                    }

                    if (!StringUtils.isEmpty(value)) {
                        this.jsonBuilder.setTypedValue("/json/" + StringUtils.replace(column.getProperty("other:internalname"), "[0]", "[" + rowIndex + "]"), value, ColumnUtils.dataTypeToValueType(column.getDataType(), ValueType.STRING));
                        written = true;
                    }
                }

                // Rows with no matching values do not use up an index, so written entries stay
                // contiguous: rows A, empty, B land at [0] and [1].
                if (written) {
                    ++rowIndex;
                }
            }

            return rowIndex;
        } catch (Exception e) {
            throw ExceptionWrapper.wrap(e);
        }
    }

    private String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    /**
     * Builds the payment body from the stored order id and total, the location, and the first
     * available source, a card nonce before a customer card id.
     */
    private String buildPaymentJson() throws QueryException {
        JsonBodyBuilder builder = new JsonBodyBuilder();
        // A fresh GUID per call unless __httptestfile is set, in which case the fixed key makes
        // the body repeatable.
        builder.setTypedValue("/json/idempotency_key", StringUtils.isEmpty(this.requestParams.get("__httptestfile")) ? StringUtils.newGuid() : "2167a5b8-347c-4857-b1f4-5039417caf2e", ValueType.STRING);
        builder.setTypedValue("/json/amount_money/amount", this.orderAmount, ValueType.NUMBER);
        builder.setTypedValue("/json/amount_money/currency", this.orderCurrency, ValueType.STRING);
        builder.setTypedValue("/json/order_id", this.orderId, ValueType.STRING);
        builder.setTypedValue("/json/location_id", this.locationId, ValueType.STRING);
        builder.setTypedValue("/json/autocomplete", "true", ValueType.BOOLEAN);
        if (!StringUtils.isEmpty(this.cardNonce)) {
            builder.setTypedValue("/json/source_id", this.cardNonce, ValueType.STRING);
        } else if (!StringUtils.isEmpty(this.customerCardId)) {
            builder.setTypedValue("/json/source_id", this.customerCardId, ValueType.STRING);
        }

        if (!StringUtils.isEmpty(this.customerId)) {
            builder.setTypedValue("/json/customer_id", this.customerId, ValueType.STRING);
        }

        if (!StringUtils.isEmpty(this.referenceId)) {
            builder.setTypedValue("/json/reference_id", this.referenceId, ValueType.STRING);
        }

        return builder.toString();
    }

    @Override
    public void onResults(ArrayList<Record> results) throws QueryException {
    }

    @Override
    public void handleResponse(RequestContext context) throws QueryException {
        // Order phase: keeps id and total for the payment body; a result row is written here only
        // when no payment follows.
        if (this.needsPayment) {
            Record response = context.getOutput();
            this.orderId = response.get("order_id");
            this.orderAmount = response.get("order_total_money_amount");
            this.orderCurrency = response.get("order_total_money_currency");
            if (!this.autoCharge) {
                // Clears the response values and columns so the committed row holds only these
                // fields.
                context.getOutput().setValues(new HashMap());
                context.getOutput().setColumns(new Vector());
                context.getOutput().set("Success", "true");
                context.getOutput().set("OrderId", this.orderId);
                context.getOutput().set("Charged", "false");
                context.commitRow();
            }
        } else {
            // payment_id must be read before the output is cleared below.
            String paymentId = context.getOutput().get("payment_id");
            context.getOutput().setValues(new HashMap());
            context.getOutput().setColumns(new Vector());
            context.getOutput().set("Success", "true");
            context.getOutput().set("OrderId", this.orderId);
            context.getOutput().set("Charged", "true");
            context.getOutput().set("PaymentId", paymentId);
            context.commitRow();
        }

    }

    @Override
    public String describe() {
        return null;
    }
}
