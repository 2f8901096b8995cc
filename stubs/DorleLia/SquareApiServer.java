/*
 * Every request passes through one synchronized handler, which parses the body and query string.
 * /oauth2/token goes to token; other /v2/ paths need an Authorization header and go to serve. Any
 * ApiError or other exception becomes a JSON errors answer. serve splits the path into collection
 * words, an id and an action, then selects and pages, fetches, deletes, looks up, bulk-writes or
 * writes. State lives in store, one map per collection keyed by id in insertion order, and in
 * refreshTokens.
 */
package DorleLia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Square REST API (the /v2/ resources the connector calls, and the /oauth2/token
 * endpoint), which cannot be reached from here. Every answer is computed from an in-memory store:
 * POST creates objects (ids are made here), GET lists, searches, sorts, pages (limit, cursor; a limit below 1 gives 400) and
 * fetches them, looks them up by another field (gift-cards/from-gan), PUT or POST on an id updates, DELETE removes; bulk deletes answer per id; an unknown id gives
 * 400 with errors[].code and detail (404 when fetched by GET, as the API does). Orders get totals computed from their line items, taxes and
 * discounts; a payment takes its amount from its order, an invoice its location. Path segments made only of lowercase
 * letters, '-' and '_' name collections and actions; any other segment is an id.
 * Started by the tests on a free port (start(0)), or from the README's command.
 */
public class SquareApiServer {
   private static final ObjectMapper MAPPER = new ObjectMapper();
   private final Map<String, LinkedHashMap<String, ObjectNode>> store = new LinkedHashMap<>();
   private final Map<String, String> refreshTokens = new LinkedHashMap<>();
   private HttpServer server;

   public static SquareApiServer start(int port) throws IOException {
      SquareApiServer api = new SquareApiServer();
      api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      api.server.createContext("/", api::handle);
      api.server.start();
      return api;
   }

   public static void main(String[] args) throws IOException {
      SquareApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
      System.out.println("Square API stand-in at " + api.getBaseUrl());
   }

   public int getPort() {
      return this.server.getAddress().getPort();
   }

   /** The base URL the connector's BaseURL property takes, ending in /v2/. */
   public String getBaseUrl() {
      return "http://127.0.0.1:" + this.getPort() + "/v2/";
   }

   public void stop() {
      this.server.stop(0);
   }

   private synchronized void handle(HttpExchange exchange) throws IOException {
      int status = 200;
      JsonNode answer;
      try {
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         ObjectNode request = body.isBlank() ? MAPPER.createObjectNode() : (ObjectNode)MAPPER.readTree(body);
         String path = exchange.getRequestURI().getPath();
         Map<String, String> params = new LinkedHashMap<>();
         String rawQuery = exchange.getRequestURI().getRawQuery();
         if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
               String[] parts = pair.split("=", 2);
               params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
         }
         if (path.startsWith("/oauth2/token")) {
            answer = this.token(request);
         } else if (!path.startsWith("/v2/")) {
            throw new ApiError(404, "NOT_FOUND", "No resource at " + path);
         } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            throw new ApiError(401, "UNAUTHORIZED", "The request has no Authorization header.");
         } else {
            answer = this.serve(exchange.getRequestMethod(), path.substring(4), params, request);
         }
      } catch (ApiError e) {
         status = e.status;
         ObjectNode error = MAPPER.createObjectNode();
         error.putArray("errors").addObject().put("category", "INVALID_REQUEST_ERROR").put("code", e.code).put("detail", e.getMessage());
         answer = error;
      } catch (Exception e) {
         status = 400;
         ObjectNode error = MAPPER.createObjectNode();
         error.putArray("errors").addObject().put("category", "INVALID_REQUEST_ERROR").put("code", "BAD_REQUEST").put("detail", String.valueOf(e.getMessage()));
         answer = error;
      }
      byte[] bytes = MAPPER.writeValueAsBytes(answer);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
   }

   private JsonNode serve(String method, String path, Map<String, String> params, ObjectNode request) throws ApiError {
      String[] segments = path.split("/");
      List<String> words = new ArrayList<>();
      String id = null;
      String parentField = null;
      String parentId = null;
      for (String segment : segments) {
         if (segment.matches("[a-z_-]+")) {
            if (id != null) {
               // an id followed by words: locations/L1/orders is the orders collection of location L1
               parentField = singular(words.get(words.size() - 1)) + "_id";
               parentId = id;
               words.clear();
               id = null;
            }
            words.add(segment);
         } else if (!segment.isEmpty()) {
            id = segment;
         }
      }
      String action = "";
      String last = words.get(words.size() - 1);
      if (id == null && words.size() > 1 && (last.equals("search") || last.startsWith("batch-") || last.startsWith("bulk-") || last.startsWith("from-"))) {
         action = last;
         words.remove(words.size() - 1);
      }
      String collection = words.get(0).equals("catalog") ? "catalog" : String.join("/", words);
      LinkedHashMap<String, ObjectNode> objects = this.store.computeIfAbsent(collection, k -> new LinkedHashMap<>());
      String plural = words.get(words.size() - 1).replace('-', '_');
      String single = collection.equals("catalog") ? "catalog_object" : singular(plural);
      ObjectNode answer = MAPPER.createObjectNode();
      if (action.equals("search") || action.equals("batch-retrieve") || (method.equals("GET") && id == null)) {
         if (parentField != null) {
            // a nested list (subscriptions/S1/events) holds its parent's objects, named after the parent (subscription_events)
            params.put(parentField, parentId);
         }
         if (action.equals("batch-retrieve")) {
            // a batch retrieve answers every listed object at once, whatever limit it carries (a page larger than the store)
            request.put("limit", objects.size() + 1).remove("cursor");
         }
         this.page(this.select(objects.values(), request, params), request, params, answer, collection.equals("catalog") ? "objects" : parentField != null ? parentField.replace("_id", "_") + plural : plural);
      } else if (method.equals("GET")) {
         if (!objects.containsKey(id)) {
            throw new ApiError(404, "NOT_FOUND", "Object `" + id + "` not found.");
         }
         answer.set(collection.equals("catalog") ? "object" : single, objects.get(id));
      } else if (method.equals("DELETE")) {
         this.find(objects, id);
         objects.remove(id);
         if (collection.equals("catalog")) {
            answer.putArray("deleted_object_ids").add(id);
         }
      } else if (action.startsWith("from-")) {
         // a lookup by another field: gift-cards/from-gan answers the card with that gan
         String field = action.substring(5);
         answer.set(single, objects.values().stream().filter(o -> o.path(field).asText().equals(request.path(field).asText())).findFirst()
               .orElseThrow(() -> new ApiError(404, "NOT_FOUND", "No " + single + " has that " + field + ".")));
      } else if (action.equals("batch-delete") || action.equals("bulk-delete")) {
         ArrayNode deleted = MAPPER.createArrayNode();
         ObjectNode responses = MAPPER.createObjectNode();
         for (JsonNode requested : firstArray(request)) {
            ObjectNode response = responses.putObject(requested.asText());
            if (objects.remove(requested.asText()) != null) {
               deleted.add(requested.asText());
            } else {
               response.putArray("errors").addObject().put("category", "INVALID_REQUEST_ERROR").put("code", "NOT_FOUND").put("detail", "Object `" + requested.asText() + "` not found.");
            }
         }
         answer.set(action.equals("batch-delete") ? "deleted_object_ids" : "responses", action.equals("batch-delete") ? deleted : responses);
      } else if (action.startsWith("bulk-")) {
         ObjectNode responses = answer.putObject("responses");
         Iterator<Map.Entry<String, JsonNode>> entries = request.get(plural).fields();
         while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            try {
               JsonNode fields = entry.getValue().has(single) ? entry.getValue().get(single) : entry.getValue();
               String target = action.equals("bulk-update") ? fields.path("id").asText(entry.getKey()) : null;
               responses.putObject(entry.getKey()).set(single, this.write(collection, objects, target, (ObjectNode)fields, parentField, parentId));
            } catch (ApiError e) {
               responses.putObject(entry.getKey()).putArray("errors").addObject().put("category", "INVALID_REQUEST_ERROR").put("code", e.code).put("detail", e.getMessage());
            }
         }
      } else {
         ObjectNode fields = request.has(single) && request.get(single).isObject() ? (ObjectNode)request.get(single) : request.has("object") ? (ObjectNode)request.get("object") : request.deepCopy();
         fields.remove("idempotency_key");
         answer.set(single, this.write(collection, objects, id, fields, parentField, parentId));
      }
      return answer;
   }

   /** Creates (id null, or a catalog "#" id) or updates one object, and returns it as stored. */
   private ObjectNode write(String collection, LinkedHashMap<String, ObjectNode> objects, String id, ObjectNode fields, String parentField, String parentId) throws ApiError {
      String now = Instant.now().toString();
      Map<String, String> newIds = new LinkedHashMap<>();
      if (collection.equals("catalog")) {
         // "#" ids name objects made by this request: each gets an id, references follow it, and
         // each nested object (an item's variations) is kept as an object of its own too
         fields = this.placeIds(fields, newIds);
         this.keepNested(fields, objects, newIds, now);
      }
      boolean isNew = newIds.containsValue(fields.path("id").asText());
      if (id == null && fields.hasNonNull("id") && !isNew) {
         id = fields.get("id").asText();
      }
      ObjectNode stored;
      if (id != null) {
         stored = this.find(objects, id);
         // A version sent with an update is not compared in this stub and is replaced by the
         // stored version plus one, whereas the API uses catalog object versions to refuse stale
         // updates.
         long version = stored.path("version").asLong();
         if (collection.equals("catalog")) {
            stored.retain("created_at");
         }
         stored.setAll(fields);
         stored.put("id", id).put("updated_at", now).put("version", version + 1);
      } else {
         stored = fields.deepCopy();
         stored.put("id", isNew ? fields.get("id").asText() : newId()).put("created_at", now).put("updated_at", now).put("version", 1);
         if (parentField != null) {
            stored.put(parentField, parentId);
         }
         if (collection.equals("orders")) {
            this.computeTotals(stored);
         } else if (collection.equals("payments")) {
            this.takeAmountFromOrder(stored);
         } else if (collection.equals("invoices") && this.store.getOrDefault("orders", new LinkedHashMap<>()).containsKey(stored.path("order_id").asText())) {
            // as the API does, an invoice is at its order's location
            stored.set("location_id", this.store.get("orders").get(stored.get("order_id").asText()).get("location_id"));
         }
         objects.put(stored.get("id").asText(), stored);
      }
      return stored;
   }

   private static String newId() {
      return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
   }

   private ObjectNode placeIds(ObjectNode fields, Map<String, String> newIds) throws ApiError {
      String text = fields.toString();
      for (JsonNode idNode : fields.findValues("id")) {
         if (idNode.asText().startsWith("#")) {
            newIds.put(idNode.asText(), newId());
            text = text.replace("\"" + idNode.asText() + "\"", "\"" + newIds.get(idNode.asText()) + "\"");
         }
      }
      try {
         return (ObjectNode)MAPPER.readTree(text);
      } catch (IOException e) {
         throw new ApiError(400, "BAD_REQUEST", e.getMessage());
      }
   }

   private void keepNested(JsonNode node, Map<String, ObjectNode> objects, Map<String, String> newIds, String now) {
      for (JsonNode child : node) {
         if (child.isObject() && child.has("type") && newIds.containsValue(child.path("id").asText())) {
            objects.put(child.get("id").asText(), ((ObjectNode)child.deepCopy()).put("created_at", now).put("updated_at", now).put("version", 1));
         }
         this.keepNested(child, objects, newIds, now);
      }
   }

   private void computeTotals(ObjectNode order) throws ApiError {
      long gross = 0;
      String currency = "USD";
      for (JsonNode item : order.path("line_items")) {
         JsonNode price = item.has("base_price_money") ? item.get("base_price_money") : this.store.getOrDefault("catalog", new LinkedHashMap<>()).getOrDefault(item.path("catalog_object_id").asText(), MAPPER.createObjectNode()).path("item_variation_data").path("price_money");
         if (price.isMissingNode()) {
            throw new ApiError(400, "INVALID_VALUE", "A line item needs base_price_money or a catalog_object_id with a price.");
         }
         currency = price.path("currency").asText(currency);
         long total = Math.round(Double.parseDouble(item.path("quantity").asText("1")) * price.path("amount").asLong());
         ((ObjectNode)item).putObject("total_money").put("amount", total).put("currency", currency);
         if (!item.has("uid")) {
            ((ObjectNode)item).put("uid", UUID.randomUUID().toString());
         }
         gross += total;
      }
      long discount = 0;
      for (JsonNode each : order.path("discounts")) {
         discount += each.has("amount_money") ? each.path("amount_money").path("amount").asLong() : Math.round(gross * each.path("percentage").asDouble() / 100);
      }
      long tax = 0;
      for (JsonNode each : order.path("taxes")) {
         // Every tax here is a percentage added on top of gross minus discounts. The tax's type is
         // never read, unlike the API, where an inclusive tax is already part of the price and
         // adds nothing to the total.
         tax += Math.round((gross - discount) * each.path("percentage").asDouble() / 100);
      }
      order.put("state", "OPEN");
      order.putObject("total_discount_money").put("amount", discount).put("currency", currency);
      order.putObject("total_tax_money").put("amount", tax).put("currency", currency);
      order.putObject("total_money").put("amount", gross - discount + tax).put("currency", currency);
   }

   private void takeAmountFromOrder(ObjectNode payment) throws ApiError {
      if (!payment.hasNonNull("source_id")) {
         throw new ApiError(400, "MISSING_REQUIRED_PARAMETER", "Field must be set: source_id.");
      }
      if (payment.hasNonNull("order_id")) {
         ObjectNode order = this.find(this.store.computeIfAbsent("orders", k -> new LinkedHashMap<>()), payment.get("order_id").asText());
         if (payment.has("amount_money") && payment.get("amount_money").path("amount").asLong() != order.get("total_money").get("amount").asLong()) {
            throw new ApiError(400, "INVALID_VALUE", "The payment amount does not match the order total.");
         }
         payment.set("amount_money", order.get("total_money").deepCopy());
         order.put("state", payment.path("autocomplete").asBoolean(true) ? "COMPLETED" : "OPEN");
      }
      if (!payment.has("amount_money")) {
         throw new ApiError(400, "MISSING_REQUIRED_PARAMETER", "Field must be set: amount_money.");
      }
      if (!payment.hasNonNull("location_id") && !this.store.getOrDefault("locations", new LinkedHashMap<>()).isEmpty()) {
         // as the API does, a payment without a location is taken at the seller's main (first) location
         payment.put("location_id", this.store.get("locations").keySet().iterator().next());
      }
      payment.put("status", payment.path("autocomplete").asBoolean(true) ? "COMPLETED" : "APPROVED");
   }

   /** Keeps the objects that match the query string (field=value) and the search body's filters. */
   private List<ObjectNode> select(Iterable<ObjectNode> objects, ObjectNode request, Map<String, String> params) {
      List<ObjectNode> found = new ArrayList<>();
      for (ObjectNode object : objects) {
         boolean matches = true;
         for (Map.Entry<String, String> param : params.entrySet()) {
            String name = param.getKey();
            if (name.equals("types")) {
               matches &= ("," + param.getValue() + ",").contains("," + object.path("type").asText() + ",");
            } else if (name.equals("begin_time") || name.equals("end_time")) {
               matches &= name.equals("begin_time") ? object.path("created_at").asText().compareTo(param.getValue()) >= 0 : object.path("created_at").asText().compareTo(param.getValue()) < 0;
            } else if (!name.equals("limit") && !name.equals("cursor") && !name.startsWith("sort_")) {
               matches &= object.path(name).asText().equals(param.getValue());
            }
         }
         if (matches && this.matches(object, request, null)) {
            found.add(object);
         }
      }
      // a sort the request names (sort_order and sort_field, or the search body's query.sort) orders them
      JsonNode sort = request.path("query").path("sort");
      if (params.containsKey("sort_order") || sort.isObject()) {
         String field = params.getOrDefault("sort_field", sort.path("field").asText("CREATED_AT")).toLowerCase();
         Comparator<ObjectNode> byField = Comparator.comparing(o -> o.path(field).asText());
         found.sort("DESC".equals(params.getOrDefault("sort_order", sort.path("order").asText())) ? byField.reversed() : byField);
      }
      return found;
   }

   /**
   * Walks a search body: object_types, X_ids and other lists, {exact}, {fuzzy}, {any}, {values},
   * {start_at, end_at}, {states} filters and plain values each compare the field their key names.
   * Paging and sort keys are skipped.
   */
   private boolean matches(ObjectNode object, JsonNode filter, String field) {
      if (filter.has("exact")) {
         return object.path(field).asText().equals(filter.get("exact").asText());
      } else if (filter.has("fuzzy")) {
         return object.path(field).asText().toLowerCase().contains(filter.get("fuzzy").asText().toLowerCase());
      } else if (filter.has("start_at") || filter.has("end_at")) {
         String value = object.path(field).asText();
         return value.compareTo(filter.path("start_at").asText("")) >= 0 && (!filter.has("end_at") || value.compareTo(filter.get("end_at").asText()) < 0);
      }
      boolean matches = true;
      Iterator<Map.Entry<String, JsonNode>> entries = filter.fields();
      while (entries.hasNext()) {
         Map.Entry<String, JsonNode> entry = entries.next();
         String name = entry.getKey();
         if (entry.getValue().isArray()) {
            String target = name.equals("object_types") ? "type" : name.equals("states") ? "state" : name.equals("any") || name.equals("values") ? field : name.equals("order_ids") || name.equals("object_ids") ? "id" : name.endsWith("_ids") ? name.substring(0, name.length() - 1) : name;
            boolean listed = false;
            for (JsonNode value : entry.getValue()) {
               listed |= object.path(target).asText().equals(value.asText());
            }
            matches &= listed;
         } else if (entry.getValue().isObject()) {
            matches &= this.matches(object, entry.getValue(), name.replace("_filter", ""));
         } else if (!name.equals("limit") && !name.equals("cursor") && !"sort".equals(field)) {
            matches &= object.path(name).asText().equals(entry.getValue().asText());
         }
      }
      return matches;
   }

   private void page(List<ObjectNode> found, ObjectNode request, Map<String, String> params, ObjectNode answer, String listName) throws ApiError {
      int limit = Integer.parseInt(params.getOrDefault("limit", request.path("limit").asText("100")));
      if (limit < 1) {
         throw new ApiError(400, "VALUE_TOO_LOW", "`limit` must be at least 1, not " + limit + ".");
      }
      // Cursors in this stub are list offsets written as decimal text, for example "100" after a
      // first page of 100. The API's cursors are opaque strings a client must pass back unchanged;
      // here a non-numeric cursor throws and becomes a 400.
      int from = Integer.parseInt(params.getOrDefault("cursor", request.path("cursor").asText("0")));
      ArrayNode list = answer.putArray(listName);
      for (int i = from; i < Math.min(found.size(), from + limit); i++) {
         list.add(found.get(i));
      }
      if (from + limit < found.size()) {
         answer.put("cursor", String.valueOf(from + limit));
      }
   }

   private ObjectNode find(Map<String, ObjectNode> objects, String id) throws ApiError {
      ObjectNode found = objects.get(id);
      if (found == null) {
         throw new ApiError(400, "NOT_FOUND", "Object `" + id + "` not found.");
      }
      return found;
   }

   /** Issues tokens for an authorization code or a refresh token made here earlier. */
   private JsonNode token(ObjectNode request) throws ApiError {
      String merchant;
      // Only grant_type, code and refresh_token are read. The API's token endpoint also requires
      // client_id, which this stub ignores.
      if ("refresh_token".equals(request.path("grant_type").asText())) {
         merchant = this.refreshTokens.get(request.path("refresh_token").asText());
         if (merchant == null) {
            throw new ApiError(400, "NOT_FOUND", "The refresh token is not known.");
         }
      } else if (request.path("code").asText("").isEmpty()) {
         throw new ApiError(400, "MISSING_REQUIRED_PARAMETER", "Field must be set: code.");
      } else {
         merchant = "M" + Math.abs(request.get("code").asText().hashCode());
      }
      String refresh = "RT" + UUID.randomUUID().toString().replace("-", "");
      this.refreshTokens.put(refresh, merchant);
      ObjectNode answer = MAPPER.createObjectNode();
      answer.put("access_token", "AT" + UUID.randomUUID().toString().replace("-", "")).put("token_type", "bearer");
      answer.put("expires_at", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString());
      return answer.put("merchant_id", merchant).put("refresh_token", refresh);
   }

   private static JsonNode firstArray(ObjectNode request) {
      for (JsonNode value : request) {
         if (value.isArray()) {
            return value;
         }
      }
      return MAPPER.createArrayNode();
   }

   private static String singular(String plural) {
      return plural.replace('-', '_').endsWith("s") ? plural.replace('-', '_').substring(0, plural.length() - 1) : plural.replace('-', '_');
   }

   private static class ApiError extends Exception {
      final int status;
      final String code;

      ApiError(int status, String code, String detail) {
         super(detail);
         this.status = status;
         this.code = code;
      }
   }
}
