package DorleLia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One AMQP 1.0 value: a format code with its bytes, or with its items for a list or a map (a map
 * holds keys and values alternately), and a descriptor when the value is described. An array
 * keeps its count, element constructor and elements as its bytes.
 */
public class WireField
{
    /**
     * Symbolic descriptors, read as the numeric ones they stand for.
     */
    private static final Map<String, Long> DESCRIPTORS = Map.ofEntries(
        Map.entry("amqp:detach:list", 0x16L), Map.entry("amqp:error:list", 0x1dL),
        Map.entry("amqp:header:list", 0x70L), Map.entry("amqp:delivery-annotations:map", 0x71L),
        Map.entry("amqp:message-annotations:map", 0x72L), Map.entry("amqp:properties:list", 0x73L),
        Map.entry("amqp:application-properties:map", 0x74L), Map.entry("amqp:data:binary", 0x75L),
        Map.entry("amqp:amqp-sequence:list", 0x76L), Map.entry("amqp:amqp-value:*", 0x77L),
        Map.entry("amqp:footer:map", 0x78L));

    protected WireField tag = null;            // descriptor, null when not described
    protected int typeCode = 0x40;             // format code of the value (0x40 null)
    protected byte[] data = new byte[0];       // value bytes, without length prefix
    protected List<WireField> items = null;    // list or map items

    /**
     * Constructor of a null value.
     */
    public WireField()
    {
    }

    WireField(int typeCode, byte[] data)
    {
        this.typeCode = typeCode;
        this.data = data;
    }

    /**
     * Reads one value from the buffer.
     * @param in the buffer
     * @exception EngineException 601 on an unknown format code or missing bytes
     */
    public void decode(FieldBuffer in)
    {
        int code = in.readByte();
        if (code == 0)
        {
            tag = new WireField();
            tag.decode(in);
            Long known = tag.is(0xa3, 0xb3) ? DESCRIPTORS.get(tag.asString()) : null;
            if (known != null)
                tag = new WireField(0x53, new byte[] { known.byteValue() });
            code = in.readByte();
        }
        typeCode = code;
        data = new byte[0];
        items = null;
        int category = code >> 4;
        if (code == 0x45)
            items = new ArrayList<>();
        else if (category >= 4 && category <= 9)
            data = in.readBytes(category == 4 ? 0 : 1 << (category - 5));
        else if (category == 0xa || category == 0xb || (code & 0xef) == 0xe0)
            data = in.readBytes((int) in.readNumber((category & 1) == 0 ? 1 : 4));
        else if ((code & 0xee) == 0xc0)
        {
            int width = (category == 0xc) ? 1 : 4;
            in.readNumber(width);   // size
            long count = in.readNumber(width);
            items = new ArrayList<>();
            for (long i = 0; i < count; i++)
            {
                WireField item = new WireField();
                item.decode(in);
                items.add(item);
            }
        }
        else
            throw new EngineException(601, "Malformed data.");
    }

    /**
     * Gets the encoded form; a list, map, string, symbol or binary too long for its 8-bit code is
     * written with the 32-bit one.
     * @return the encoded form
     */
    public byte[] encode()
    {
        FieldBuffer out = new FieldBuffer();
        if (tag != null)
        {
            out.write(0);
            out.append(tag.encode());
        }
        int code = typeCode;
        byte[] body = data;
        int count = 0;
        if (items != null)
        {
            FieldBuffer itemBytes = new FieldBuffer();
            for (WireField item : items)
                itemBytes.append(item.encode());
            body = itemBytes.toByteArray();
            count = items.size();
            if (code == 0x45 && count > 0)
                code = 0xc0;
        }
        if ((code >> 4 == 0xa && body.length > 255) || (code >> 4 == 0xc && (body.length > 254 || count > 255)))
            code += 0x10;
        out.write(code);
        if (code >> 4 == 0xa || code >> 4 == 0xb || (code & 0xef) == 0xe0)
            out.writeNumber(body.length, (code >> 4 & 1) == 0 ? 1 : 4);
        else if (code >> 4 == 0xc || code >> 4 == 0xd)
        {
            int width = (code >> 4 == 0xc) ? 1 : 4;
            out.writeNumber(body.length + width, width);
            out.writeNumber(count, width);
        }
        out.append(body);
        return out.toByteArray();
    }

    /**
     * Copies a value in depth.
     * @param rhs the value to copy
     */
    public void copyFrom(WireField rhs)
    {
        tag = (rhs.tag == null) ? null : rhs.tag.duplicate();
        typeCode = rhs.typeCode;
        data = rhs.data;    // never changed in place
        items = null;
        if (rhs.items != null)
        {
            items = new ArrayList<>();
            for (WireField item : rhs.items)
                items.add(item.duplicate());
        }
    }

    public WireField duplicate()
    {
        WireField copy = new WireField();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Gets the descriptor.
     * @return the descriptor, null when the value is not described
     */
    public WireField getTag()
    {
        return tag;
    }

    /**
     * Gets the format code of the value (of the described value when there is a descriptor).
     * @return the format code
     */
    public int getTypeCode()
    {
        return typeCode;
    }

    private boolean is(int... codes)
    {
        for (int code : codes)
            if (code == typeCode)
                return true;
        return false;
    }

    public boolean isNull()
    {
        return is(0x40);
    }

    public boolean isBoolean()
    {
        return is(0x41, 0x42, 0x56);
    }

    public boolean isByte()
    {
        return is(0x51);
    }

    /**
     * True for short, and for ubyte, whose values a short holds.
     */
    public boolean isShort()
    {
        return is(0x61, 0x50);
    }

    /**
     * True for int, and for ushort, whose values an int holds.
     */
    public boolean isInt()
    {
        return is(0x71, 0x54, 0x60);
    }

    /**
     * True for long, and for uint, whose values a long holds. A ulong is not: asString gives it
     * unsigned.
     */
    public boolean isLong()
    {
        return is(0x81, 0x55, 0x70, 0x52, 0x43);
    }

    public boolean isFloat()
    {
        return is(0x72);
    }

    public boolean isDouble()
    {
        return is(0x82);
    }

    public boolean isChar()
    {
        return is(0x73);
    }

    public boolean isDecimal()
    {
        return is(0x74, 0x84, 0x94);
    }

    public boolean isDateTime()
    {
        return is(0x83);
    }

    private EngineException invalidType()
    {
        return new EngineException(202, "Invalid value type.");
    }

    /**
     * Reads bytes as a big-endian number, sign-extended when signed is set.
     */
    static long toNumber(byte[] bytes, boolean signed)
    {
        long n = (signed && bytes.length > 0 && bytes[0] < 0) ? -1 : 0;
        for (byte b : bytes)
            n = (n << 8) | (b & 0xff);
        return n;
    }

    private long bits(boolean signed)
    {
        return toNumber(data, signed);
    }

    public boolean getBoolean()
    {
        if (!isBoolean())
            throw invalidType();
        return is(0x56) ? data[0] != 0 : is(0x41);
    }

    /**
     * Gets an integer value of any width; a ulong above Long.MAX_VALUE comes out negative.
     * @return the value
     * @exception EngineException 202 if the value is no integer
     */
    public long getLong()
    {
        if (!is(0x43, 0x44, 0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x60, 0x61, 0x70, 0x71, 0x80, 0x81))
            throw invalidType();
        return bits(is(0x51, 0x54, 0x55, 0x61, 0x71, 0x81));
    }

    public byte getByte()
    {
        return (byte) getLong();
    }

    public short getShort()
    {
        return (short) getLong();
    }

    public int getInt()
    {
        return (int) getLong();
    }

    public float getFloat()
    {
        if (!isFloat())
            throw invalidType();
        return Float.intBitsToFloat((int) bits(false));
    }

    public double getDouble()
    {
        if (!isDouble())
            throw invalidType();
        return Double.longBitsToDouble(bits(false));
    }

    /**
     * Gets a UTF-32 char as a string (a code point above U+FFFF takes two Java chars).
     */
    public String getChar()
    {
        if (!isChar())
            throw invalidType();
        return new String(Character.toChars((int) bits(false)));
    }

    /**
     * Gets a decimal32, decimal64 or decimal128 (IEEE 754-2008, binary integer decimal).
     * @exception EngineException 202 for infinity and NaN, or if the value is no decimal
     */
    public BigDecimal getDecimal()
    {
        if (!isDecimal())
            throw invalidType();
        int width = data.length * 8;
        int expBits = (width == 32) ? 8 : (width == 64) ? 10 : 14;
        int bias = (width == 32) ? 101 : (width == 64) ? 398 : 6176;
        int coefBits = width - 1 - expBits;
        BigInteger raw = new BigInteger(1, data);
        BigInteger coefficient;
        int exponent;
        if (raw.testBit(width - 2) && raw.testBit(width - 3))
        {
            if (raw.testBit(width - 4) && raw.testBit(width - 5))
                throw invalidType();
            exponent = raw.shiftRight(coefBits - 2).intValue() & ((1 << expBits) - 1);
            coefficient = raw.and(BigInteger.ONE.shiftLeft(coefBits - 2).subtract(BigInteger.ONE)).setBit(coefBits);
        }
        else
        {
            exponent = raw.shiftRight(coefBits).intValue() & ((1 << expBits) - 1);
            coefficient = raw.and(BigInteger.ONE.shiftLeft(coefBits).subtract(BigInteger.ONE));
        }
        return new BigDecimal(raw.testBit(width - 1) ? coefficient.negate() : coefficient, bias - exponent);
    }

    /**
     * Gets a timestamp (milliseconds since the Unix epoch).
     */
    public Instant getDateTime()
    {
        if (!isDateTime())
            throw invalidType();
        return Instant.ofEpochMilli(bits(true));
    }

    /**
     * Gets a string, symbol, uuid, binary (as hex) or ulong as text; null for a null value.
     * @return the text
     * @exception EngineException 202 for other types
     */
    public String asString()
    {
        if (isNull())
            return null;
        if (is(0xa1, 0xb1, 0xa3, 0xb3))
            return new String(data, StandardCharsets.UTF_8);
        if (is(0x98))
        {
            ByteBuffer uuid = ByteBuffer.wrap(data);
            return new UUID(uuid.getLong(), uuid.getLong()).toString();
        }
        if (is(0xa0, 0xb0))
            return HexFormat.of().formatHex(data);
        if (is(0x44, 0x53, 0x80))
            return Long.toUnsignedString(bits(false));
        throw invalidType();
    }
}
