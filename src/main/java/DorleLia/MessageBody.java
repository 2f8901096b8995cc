package DorleLia;

/**
 * The AMQP application-properties section (descriptor 0x74): a map, held as keys and values
 * alternately.
 */
public class MessageBody extends FieldSet
{
    public MessageBody()
    {
        setTag(encodeTag(0x74));
        setFlags(0xc1);
    }

    /**
     * Gets the number of keys and values together.
     */
    public int size()
    {
        return (items == null) ? 0 : items.size();
    }
}
