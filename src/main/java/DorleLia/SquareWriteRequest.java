package DorleLia;

import java.util.ArrayList;
import java.util.Vector;

/**
 * INSERT and UPDATE on a Square table. The columns are checked, an update first loads the stored
 * row it needs, the JSON body is built and sent with the connection's token, and the key of the
 * written row comes back as an output row. INSERT ... SELECT from a #TEMP table, and UPDATE ...
 * WHERE EXISTS SELECT ... FROM a #TEMP table (its rows carry the keys and the new values), are
 * sent in batches (other:bulkINSERT, other:bulkUPDATE), with one result row per input row.
 */
public class SquareWriteRequest extends SquareTableWriter implements RecordListener, ServiceOperation
{
    private boolean bulk;
    private final Vector<Record> resultRows = new Vector<>();

    @Override
    public void execute(RequestContext requestContext) throws QueryException
    {
        initialize(requestContext);
        validateColumns();
        if (needsLocationId && withoutLocations) {
            locationId = getLocationId();
            queryBuilder.setLocationIdParam(locationId);
        }
        bulk = CatalogChecks.supportsBulk(query.getStatement());
        queryBuilder.build();
        settings.set("url", getDefaultUrl() + queryBuilder.getPath());
        settings.set("requesttype", statementType == StatementType.INSERT || bulk ? "POST" : StringUtils.defaultIfEmpty(settings.get("updateOpMethod"), "PUT"));
        if (!bulk) {
            // the written object is the one member of the answer
            settings.set("repeatElementXpath", "/json/*");
            loadExistingRecord();
            settings.set("postdata", buildBody());
            new OAuthRequest(requestContext, new LocationsFetcher(), settings, this).runAndCheck();
            context.commitRow();
            return;
        }
        readBulkKeyOption(tableConfig);
        // the rows come from INSERT ... SELECT, or from the sub-select of UPDATE ... WHERE EXISTS
        SqlStatement statement = query.getStatement();
        Rows rows = queryRows(statement instanceof InsertQuery ? ((InsertQuery)statement).getSelect().toString() : statement.getWhere().getCondition());
        ArrayList<String> batches = buildBatches(rows, null, false);
        settings.set("isbulkoperation", "true");
        settings.set("repeatElementXpath", StringUtils.defaultIfEmpty(settings.get("xpathforbulkop"), "/json/responses"));
        for (int i = 0; i < batches.size(); i++) {
            settings.set("postdata", batches.get(i));
            try {
                new OAuthRequest(requestContext, new LocationsFetcher(), settings, this).runAndCheck();
            } catch (QueryException ex) {
                // a refused batch fails each of its rows; other failures end the statement
                if (!StringUtils.contains(ExceptionWrapper.getStatusCode(ex), "400")) {
                    throw ex;
                }
                addErrorsCount(resultRows, ex, batchRowCounts.get(i));
            }
        }
        ColumnUtils.populate(null, dataAccess, resultRows);
    }

    /**
     * A single write publishes the key of the written row; a bulk answer gives one result per row.
     */
    @Override
    public void onRecord(Record record) throws QueryException
    {
        if (!bulk) {
            setIdFromResponse(record);
        } else {
            addResultWithId(resultRows, record.get(settings.get("bulkResponseId")), record);
        }
    }

    @Override
    public String loadBatchSize()
    {
        return null;
    }
}
