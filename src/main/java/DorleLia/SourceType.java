package DorleLia;

/**
 * The AMQP error composite (descriptor 0x1d): condition (symbol), description, info (map).
 */
public class SourceType extends FieldSet
{
    /**
     * Reads an error from a field.
     * @param field the field, null or a null value when there is no error
     * @return the error, or null
     */
    public static SourceType fromValue(WireField field)
    {
        if (field == null || field.isNull())
            return null;
        SourceType source = new SourceType();
        source.copyFrom(field);
        return source;
    }

    public String getCondition()
    {
        return getString(0);
    }

    public String getDescription()
    {
        return getString(1);
    }
}
