/*
 * Runs a delete against a remote table either as one request or as a series of batched bulk POSTs.
 * execute picks the path from the statement, builds the URL and settings, and in bulk mode turns
 * the matching rows into post bodies. It sends each body through an OAuthRequest with this object
 * passed along. onRecord, the RecordListener callback, fills per-batch state or resultRows
 * directly, and execute folds that state into resultRows after each batch before populating the
 * output.
 */
package DorleLia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BulkDeleteRequest extends SquareTableWriter implements RecordListener, ServiceOperation {
  /**
   * Set at the start of execute; while it is false, onRecord collects nothing.
   */
  private boolean bulkMode = false;
  private String bulkIdsPath = "";

  protected Vector<Record> resultRows = new Vector<Record>();
  private final Hashtable<String, Record> repeatElementsByName = new Hashtable<String, Record>();
  private final ArrayList<String> bulkIdList = new ArrayList<String>();

  @Override
  public void execute(RequestContext requestContext) throws QueryException {
    initialize(requestContext);

    bulkMode = CatalogChecks.supportsBulk(query.getStatement());
    queryBuilder.build();
    // getPath is read after build, so the URL carries the path built from the statement.
    String requestUrl = this.getDefaultUrl() + queryBuilder.getPath();
    settings.set("url", requestUrl);
    // The apiversion property wins; when it is empty a fixed default version string is used.
    String apiVer = StringUtils.defaultIfEmpty(requestContext.getProperty("apiversion"),"2025-03-19");
    settings.set("apiversion", apiVer);

    // Single-request path: one call through LocationsFetcher, reported as one affected row, with
    // no batching state touched.
    if (!bulkMode) {
      String deleteMethod = tableConfig.getProperty("other:deleteOpMethod");
      settings.set("requesttype", StringUtils.isEmpty(deleteMethod) ? "DELETE" : deleteMethod);
      this.context.execute(new LocationsFetcher(), this.settings);
      OperationResults.setAffected(this.context, 1);
      return;
    }

    // Rows matching the WHERE condition supply the keys that become the bulk request bodies.
    Rows rows = this.queryRows(query.getStatement().getWhere().getCondition());
    // readBulkKeyOption runs before bulkKeyIsRequestId is consulted below.
    this.readBulkKeyOption(tableConfig);
    this.bulkIdsPath = StringUtils.defaultIfEmpty(tableConfig.getProperty("other:bulkDeleteResponseIds"), "");
    boolean hasResponseIds = !StringUtils.isEmpty(this.bulkIdsPath);

    settings.set("isbulkoperation", "true");
    settings.set("repeatelementxpath", StringUtils.defaultIfEmpty(settings.get("xpathforbulkop"), settings.get("xpath")));
    settings.set("requesttype", "POST");

     // Repeat element names are pushed only when results must be matched by id from error records,
     // that is when neither request-id keys nor a response-id path is configured.
     if (!bulkKeyIsRequestId && !hasResponseIds) {
       settings.set("pushrepeatelementname", "true");
     }

    boolean processById = !this.bulkKeyIsRequestId;
    ArrayList<ArrayList<String>> keyBatches = new ArrayList<ArrayList<String>>();
    ArrayList<String> postDataBatches;
    // In id mode buildIdBatches fills keyBatches in step with postDataBatches, so index n of both
    // lists describes the same request; in request-id mode keyBatches stays empty and the error
    // path reads batchRowCounts instead.
    if (processById) {
      postDataBatches = this.buildIdBatches(rows, keyBatches);
    } else {
      postDataBatches = this.buildBatches(rows, null, false);
    }
    for (int postDataCounter = 0; postDataCounter < postDataBatches.size(); ++postDataCounter) {
      // Cleared per batch because onRecord appends into these during runAndCheck, and the result
      // step below must see only this batch's records.
      this.repeatElementsByName.clear();
      this.bulkIdList.clear();
      String postData = postDataBatches.get(postDataCounter);
      settings.set("postdata", postData);

      OAuthRequest currRequest = new OAuthRequest(requestContext, new LocationsFetcher(), settings, this);

      try {
        currRequest.runAndCheck();
        // A response-id path maps returned ids back to this batch's keys; id mode without it
        // matches keys against error records keyed by repeat element name; request-id mode already
        // added rows in onRecord.
        if (processById && hasResponseIds) {
          addDeleteResults(resultRows, keyBatches.get(postDataCounter), bulkIdList);
        } else if (processById) {
          addResultsByIds(resultRows, keyBatches.get(postDataCounter), repeatElementsByName);
        }
      } catch (QueryException ex) {
        // A status containing 400 fails the whole batch, e.g. a batch of 25 keys adds an error
        // count of 25, and the loop moves on to the next batch; any other failure aborts the
        // remaining batches.
        if (StringUtils.contains(ExceptionWrapper.getStatusCode(ex), "400")) {
          if (processById) {
            addErrorsCount(resultRows, ex, keyBatches.get(postDataCounter).size());
          } else {
            addErrorsCount(resultRows, ex, batchRowCounts.get(postDataCounter));
          }
        } else {
          throw ex;
        }
      }
    }
    // Runs once after all batches, over the rows accumulated from every batch.
    ColumnUtils.populate(null, this.dataAccess, this.resultRows);
  }

  @Override
  public void onRecord(Record rec) throws QueryException {
    if (bulkMode) {
      if (!StringUtils.isEmpty(bulkIdsPath)) {
        for (int i = 0; i < rec.getCount(bulkIdsPath); i++) {
          String currValue = rec.getAt(bulkIdsPath, i);
          bulkIdList.add(currValue);
        }
      } else {
        if (bulkKeyIsRequestId) {
          // one result row with id field
          addResultFromRecord(resultRows, rec);
        } else {
          //error back from server
          int error = rec.getCount("errors_code");
          if (error > 0) {
            //in this case, the id field is returned in
            //the repeatelementname value
            String currId = rec.get("json:repeatElementName");
            if (!StringUtils.isEmpty(currId)) {
              repeatElementsByName.put(currId, buildResult(rec, false));
            }
          }
        }
      }
    }
    // The context is advanced for every record, whether or not it was collected.
    context.advance();
  }

  @Override
  public String loadBatchSize() {
    return null;
  }
}
