package DorleLia;

/**
 * The AMQP properties section (descriptor 0x73). The label is its content-type (field 6), the
 * value its content-encoding (field 7).
 */
public class MessageContent extends FieldSet
{
    public MessageContent()
    {
        setTag(encodeTag(0x73));
    }

    public String getLabel()
    {
        return getString(6);
    }

    public String getValue()
    {
        return getString(7);
    }

    public void setLabel(String label)
    {
        setField(encodeSymbol(label), 6);
    }

    public void setValue(String value)
    {
        setField(encodeSymbol(value), 7);
    }

    /**
     * Sets the content type.
     */
    public void setContent(String contentType)
    {
        setLabel(contentType);
    }

    /**
     * Gets the content encoding for display: alone while the session is open, else after the
     * content type it applies to ("type; encoding"). "" when there is no encoding.
     */
    public String formatContent(boolean sessionOpen)
    {
        String value = getValue();
        if (value == null)
            return "";
        return sessionOpen ? value : getLabel() + "; " + value;
    }
}
