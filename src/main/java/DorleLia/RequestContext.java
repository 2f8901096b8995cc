package DorleLia;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The context of one statement or operation: the objects "connection" and "query", the properties
 * (the connection's, plus those a statement adds), the input values, the output record and the
 * committed output rows. execute and send make the HTTP requests a settings Record describes: url,
 * requesttype, postdata, apiversion (the Square-Version header) and token (else the connection's
 * OAuthAccessToken); the JSON answer is flattened into Records (see flatten).
 */
public class RequestContext
{
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ConnectionInfo connection;
    private final Hashtable<String, Object> objects = new Hashtable<>();
    private final Record properties = new Record();
    private final Record input = new Record();
    private Record output = new Record();
    private final ArrayList<Record> outputRows = new ArrayList<>();

    public RequestContext(ConnectionInfo connection, Query query)
    {
        this.connection = connection;
        objects.put("connection", connection);
        if (query != null) {
            objects.put("query", query);
        }
        for (Map.Entry<String, String> property : connection.getProperties().entrySet()) {
            properties.set(property.getKey(), property.getValue());
        }
    }

    public Object getObject(String name)
    {
        return objects.get(name);
    }

    public Record newRecord()
    {
        return new Record();
    }

    public Record getProperties()
    {
        return properties;
    }

    public String getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * Sets the property here and on the connection, so later statements see it too.
     */
    public void setProperty(String name, String value)
    {
        properties.set(name, value);
        connection.setProperty(name, value);
    }

    /**
     * Writes the connection's OAuth properties to the file the OAuthSettingsLocation property
     * names (name=value lines); without that property they live on the connection only.
     */
    public void save() throws QueryException
    {
        String file = connection.getProperty("OAuthSettingsLocation");
        if (StringUtils.isEmpty(file)) {
            return;
        }
        Properties saved = new Properties();
        for (String name : new String[]{"OAuthAccessToken", "OAuthRefreshToken", "MerchantId", "ExpiresIn"}) {
            if (connection.getProperty(name) != null) {
                saved.setProperty(name, connection.getProperty(name));
            }
        }
        try (Writer writer = Files.newBufferedWriter(Path.of(file))) {
            saved.store(writer, null);
        } catch (IOException ex) {
            throw ErrorFactory.create(0, "The OAuth settings could not be written to {0}: {1}", file, ex.getMessage());
        }
    }

    public Record getInput()
    {
        return input;
    }

    public String getParameter(String name)
    {
        return input.get(name);
    }

    public int getValueLength(String name)
    {
        String value = input.get(name);
        return value == null ? 0 : value.length();
    }

    public Record getOutput()
    {
        return output;
    }

    public void setOutputValue(String name, String value)
    {
        output.set(name, value);
    }

    /**
     * Adds the output record to the output rows and starts a new one.
     */
    public void commitRow()
    {
        outputRows.add(output);
        output = new Record();
    }

    /**
     * Moves on to the next answer record: the output record starts empty, nothing is committed.
     */
    public void advance()
    {
        output = new Record();
    }

    public ArrayList<Record> getOutputRows()
    {
        return outputRows;
    }

    /**
     * Sends the request and returns the records of its answer, which the handler also gets.
     */
    public Record[] execute(ResultHandler handler, Record settings) throws QueryException
    {
        ArrayList<Record> records = request(settings);
        handler.onResults(records);
        return records.toArray(new Record[0]);
    }

    /**
     * Sends the request and hands each record of its answer to the listener, then all to the
     * handler.
     */
    public void send(ResultHandler handler, Record settings, RecordListener listener) throws QueryException
    {
        ArrayList<Record> records = request(settings);
        for (Record record : records) {
            listener.onRecord(record);
        }
        handler.onResults(records);
    }

    /**
     * A status other than 2xx throws "[status] text", the text taken from the settings' error
     * paths (see StringUtils.setErrorPaths), else the answer itself.
     */
    private ArrayList<Record> request(Record settings) throws QueryException
    {
        String method = StringUtils.defaultIfEmpty(settings.get("requesttype"), "GET").toUpperCase();
        String body = settings.get("postdata");
        String token = StringUtils.defaultIfEmpty(settings.get("token"), connection.getProperty("OAuthAccessToken"));
        HttpResponse<String> response;
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(settings.get("url")))
                    .header("Square-Version", StringUtils.defaultIfEmpty(settings.get("apiversion"), "2025-03-19"))
                    .header("Content-Type", "application/json").header("Accept", "application/json")
                    .method(method, StringUtils.isEmpty(body) ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
            if (!StringUtils.isEmpty(token)) {
                request.header("Authorization", "Bearer " + token);
            }
            response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception ex) {
            throw ErrorFactory.create(0, "The request to {0} failed: {1}", settings.get("url"), ex.getMessage());
        }
        JsonNode json;
        try {
            json = response.body().isBlank() ? MAPPER.createObjectNode() : MAPPER.readTree(response.body());
        } catch (Exception ex) {
            throw ErrorFactory.create(0, "[{0}] {1}", response.statusCode(), response.body());
        }
        if (response.statusCode() / 100 != 2) {
            StringBuilder text = new StringBuilder();
            for (String path : StringUtils.split(StringUtils.defaultIfEmpty(settings.get("errorfieldpaths"), ""), ",")) {
                for (JsonNode value : select(json, path)) {
                    text.append(text.length() > 0 ? " " : "").append(value.asText());
                }
            }
            throw ErrorFactory.create(response.statusCode(), "[{0}] {1}", response.statusCode(), text.length() > 0 ? text : response.body());
        }
        // the paging cursor of the answer, for the next request
        settings.set("cursor", json.path("cursor").asText(null));
        ArrayList<Record> records = new ArrayList<>();
        String repeatPath = settings.get("repeatElementXpath");
        if (StringUtils.isEmpty(repeatPath)) {
            records.add(flatten(json, "", new Record()));
            return records;
        }
        repeat(json, repeatPath.replaceAll("^/+|/+$", "").split("/"), 1, new Record(), "", settings, records);
        return records;
    }

    /**
     * The nodes at a path such as /json/errors/{@literal *}/detail (the error paths): the
     * first segment names the answer's root, {@literal *} stands for each element or member, other
     * arrays on the way are walked element by element, and an array at the end gives its elements.
     */
    static List<JsonNode> select(JsonNode json, String path)
    {
        List<JsonNode> nodes = new ArrayList<>(List.of(json));
        String[] segments = path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 1; i < segments.length; i++) {
            List<JsonNode> next = new ArrayList<>();
            for (JsonNode node : nodes) {
                for (JsonNode item : segments[i].equals("*") || !node.isArray() ? List.of(node) : node) {
                    if (segments[i].equals("*")) {
                        item.elements().forEachRemaining(next::add);
                    } else if (item.hasNonNull(segments[i])) {
                        next.add(item.get(segments[i]));
                    }
                }
            }
            nodes = next;
        }
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode node : nodes) {
            (node.isArray() ? node : List.of(node)).forEach(found::add);
        }
        return found;
    }

    /**
     * The records at the repeat element path, one per element at its end (an array gives one per
     * item, {@literal *} one per member). Below the answer's first level a record also holds the
     * fields of the elements it sits in, and its own fields are prefixed by the path from there:
     * /json/orders/line_items gives each line item with its order's id and line_items_name. In a
     * bulk answer an object whose members are all objects maps keys to entries: one record per
     * member, named by its key in json:repeatElementName when pushrepeatelementname is set.
     */
    private static void repeat(JsonNode node, String[] segments, int i, Record inherited, String prefix, Record settings, List<Record> records)
    {
        if (node.isArray()) {
            for (JsonNode element : node) {
                repeat(element, segments, i, inherited, prefix, settings, records);
            }
        } else if (i < segments.length && segments[i].equals("*")) {
            node.elements().forEachRemaining(member -> repeat(member, segments, i + 1, inherited, prefix, settings, records));
        } else if (i < segments.length && node.hasNonNull(segments[i])) {
            Record outer = inherited.copy();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (i > 1 && fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (!field.getKey().equals(segments[i])) {
                    flatten(field.getValue(), prefix.isEmpty() ? field.getKey() : prefix + "_" + field.getKey(), outer);
                }
            }
            repeat(node.get(segments[i]), segments, i + 1, outer, i > 1 ? (prefix.isEmpty() ? "" : prefix + "_") + segments[i] : prefix, settings, records);
        } else if (i == segments.length) {
            boolean objectMap = StringUtils.toBoolean(settings.get("isbulkoperation"), false) && node.isObject() && node.size() > 0;
            for (JsonNode member : node) {
                objectMap &= member.isObject();
            }
            if (!objectMap) {
                Record record = flatten(node, prefix, inherited.copy());
                // aggregate columns take the JSON at their path (relative to the answer's first
                // level, so the nested path leading to this element is cut off) as raw text
                String leaf = segments.length > 2 ? "/" + String.join("/", Arrays.copyOfRange(segments, 2, segments.length)) : "";
                for (int a = 0; a < settings.getCount("aggregatexpaths#"); a++) {
                    String path = settings.getAt("aggregatexpaths#", a);
                    JsonNode value = node.at(path.startsWith(leaf + "/") ? path.substring(leaf.length()) : path);
                    if (!value.isMissingNode()) {
                        record.set(settings.getAt("aggregatenames#", a), value.toString());
                    }
                }
                records.add(record);
                return;
            }
            Iterator<Map.Entry<String, JsonNode>> members = node.fields();
            while (members.hasNext()) {
                Map.Entry<String, JsonNode> member = members.next();
                Record record = flatten(member.getValue(), "", new Record());
                if (StringUtils.toBoolean(settings.get("pushrepeatelementname"), false)) {
                    record.set("json:repeatElementName", member.getKey());
                }
                records.add(record);
            }
        }
    }

    /**
     * Nested keys are joined with '_'; an array gives one value per element under the same name.
     */
    static Record flatten(JsonNode node, String prefix, Record record)
    {
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                flatten(field.getValue(), prefix.isEmpty() ? field.getKey() : prefix + "_" + field.getKey(), record);
            }
        } else if (node.isArray()) {
            for (JsonNode element : node) {
                flatten(element, prefix, record);
            }
        } else if (!node.isNull() && !prefix.isEmpty()) {
            record.add(prefix, node.asText());
        }
        return record;
    }
}
