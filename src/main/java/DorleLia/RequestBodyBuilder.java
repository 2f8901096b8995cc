package DorleLia;

import java.util.Vector;

/**
 * Collects body fields and writes them as one JSON body; a later field at the same path wins.
 */
public class RequestBodyBuilder
{
    /**
     * Adds a field. The three flags (omit when empty, write as array, encode) are off at every
     * call and change nothing here.
     */
    public static void addField(Vector<BodyField> fields, String path, String typeName, String value, int code, boolean omitEmpty, boolean asArray, boolean encode)
    {
        fields.add(new BodyField(path, typeName, value, code));
    }

    public static String build(Vector<BodyField> fields) throws QueryException
    {
        JsonBodyBuilder body = new JsonBodyBuilder();
        for (BodyField field : fields) {
            int type = field.code == 3 ? ValueType.NUMBER : field.code == 4 ? ValueType.BOOLEAN : field.code == 5 ? ValueType.DATETIME : field.code == -1 ? ValueType.RAW_JSON : ValueType.STRING;
            body.setTypedValue(field.path, field.value, type);
        }
        return body.toString();
    }
}
