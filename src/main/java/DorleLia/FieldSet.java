package DorleLia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Described list of fields (an AMQP composite): a descriptor, the list format code as flags, and
 * the fields by position. A field past the end of the list reads as absent (null).
 */
public class FieldSet extends WireField
{
    public FieldSet()
    {
        typeCode = 0xc0;
        items = new ArrayList<>();
    }

    public WireField getField(int index)
    {
        return (items != null && index < items.size()) ? items.get(index) : null;
    }

    /**
     * Sets a field; fields missing before it are filled with nulls.
     */
    public void setField(WireField field, int index)
    {
        while (items.size() <= index)
            items.add(new WireField());
        items.set(index, field);
    }

    public void setTag(WireField tag)
    {
        this.tag = tag;
    }

    public void setFlags(int flags)
    {
        typeCode = flags;
    }

    String getString(int index)
    {
        WireField field = getField(index);
        return (field == null) ? null : field.asString();
    }

    long toLong(WireField field, long defaultValue)
    {
        return (field == null || field.isNull()) ? defaultValue : field.getLong();
    }

    private static byte[] bytesOf(long value, int width)
    {
        FieldBuffer bytes = new FieldBuffer();
        bytes.writeNumber(value, width);
        return bytes.toByteArray();
    }

    /**
     * Encodes a uint (smalluint up to 255), or a ulong for a value out of the uint range.
     */
    WireField encodeLong(long value)
    {
        if (value >= 0 && value <= 0xffffffffL)
            return (value <= 0xff) ? new WireField(0x52, bytesOf(value, 1)) : new WireField(0x70, bytesOf(value, 4));
        return new WireField(0x80, bytesOf(value, 8));
    }

    WireField encodeBoolean(boolean value)
    {
        return new WireField(value ? 0x41 : 0x42, new byte[0]);
    }

    /**
     * Encodes a numeric descriptor as a ulong (smallulong up to 255).
     */
    WireField encodeTag(long value)
    {
        return (value >= 0 && value <= 0xff) ? new WireField(0x53, bytesOf(value, 1)) : new WireField(0x80, bytesOf(value, 8));
    }

    /**
     * Encodes a symbol; null gives a null field.
     */
    WireField encodeSymbol(String value)
    {
        return (value == null) ? new WireField() : new WireField(0xa3, value.getBytes(StandardCharsets.UTF_8));
    }
}
