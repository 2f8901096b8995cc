package DorleLia;

/**
 * One field of a request body: its path (/json/...), type name, value and type code (2 string,
 * 3 number, 4 boolean, 5 datetime, -1 aggregate, that is raw JSON).
 */
public class BodyField
{
    final String path;
    final String typeName;
    final String value;
    final int code;

    BodyField(String path, String typeName, String value, int code)
    {
        this.path = path;
        this.typeName = typeName;
        this.value = value;
        this.code = code;
    }
}
