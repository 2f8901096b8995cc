/*
 * Checks AMQP encoding against hand-built bytes. amqp assembles those bytes from hex and
 * quoted-text tokens, and parse feeds them to a WireMessage as fragments before parsing its
 * fields. The tests take a message through a round trip split into chunks. They read and write
 * descriptor lists through BinaryFieldSet, and check the error codes for malformed or disallowed
 * input. They also re-encode value bodies, array bodies and over-long strings.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class AmqpTest
{
    /** Hex bytes, with 'quoted' tokens as UTF-8 text. */
    static byte[] amqp(String spec)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tokens are split on whitespace, so quoted text must contain no spaces. A quoted token
        // loses its quotes and is encoded as UTF-8, and any other token is parsed as hex.
        for (String token : spec.trim().split("\\s+"))
            out.writeBytes(token.startsWith("'") ? token.substring(1, token.length() - 1).getBytes(StandardCharsets.UTF_8)
                                                 : HexFormat.of().parseHex(token));
        return out.toByteArray();
    }

    static WireMessage parse(byte[]... fragments)
    {
        WireMessage message = new WireMessage();
        for (byte[] fragment : fragments)
            message.addFragment(new MessageFragment(fragment));
        message.parseFields();
        return message;
    }

    static final String HEADER = "00 53 70 45";
    /**
     * c0 is list8: the size 0x19 = 25 covers the count byte 08, six nulls, then two sym8 values of
     * 10 and 4 bytes.
     */
    static final String PROPERTIES = "00 53 73 c0 19 08 40 40 40 40 40 40 a3 0a 'text/plain' a3 04 'gzip'";
    /**
     * c1 is map8 with size 0x3b and count 0x0e, that is 7 key/value pairs. The decimal64 0x31a0…0f
     * has exponent 397 and coefficient 15, so it gives 15 at scale 398 − 397 = 1, which is 1.5.
     */
    static final String APPLICATION = "00 53 74 c1 3b 0e a1 01 'n' 71 0000002a a1 01 'b' 41"
        + " a1 01 'u' 80 ffffffffffffffff a1 01 'd' 84 31a000000000000f a1 01 't' 83 0000000000000000"
        + " a1 01 'x' 40 a1 01 'l' c0 01 00";
    /**
     * The section uses the symbolic descriptor amqp:data:binary, which WireField.decode rewrites
     * to smallulong 0x75.
     */
    static final String DATA = "00 a3 10 'amqp:data:binary' a0 02 'hi'";

    @Test
    void messageRoundTripThroughFragments()
    {
        WireMessage incoming = parse(amqp(HEADER + " " + PROPERTIES), amqp(APPLICATION + " " + DATA));
        WireMessage outgoing = new WireMessage();
        outgoing.copyFrom(incoming);
        outgoing.setLabel("text/html");

        WireMessage back = new WireMessage();
        // With 16-byte chunks, the encoded message arrives as many fragments, so fields have to be
        // read across fragment boundaries.
        byte[] chunk = new byte[16];
        for (int n; (n = outgoing.readInto(chunk, chunk.length)) > 0; )
            back.addFragment(new MessageFragment(Arrays.copyOf(chunk, n)));
        back.parseFields();

        assertEquals("text/html", back.getLabel());
        assertEquals("gzip", back.getValue());
        assertEquals(20, back.getMessageType());
        // The ulong all-ones prints unsigned. The null prints as "(null)". The list has no text
        // form, so its entry is the 202 message.
        String[] expected = { "n", "42", "b", "true", "u", "18446744073709551615", "d", "1.5",
                              "t", "1970-01-01T00:00:00Z", "x", "(null)", "l", "Invalid value type." };
        assertArrayEquals(expected, incoming.getFieldStrings());
        assertArrayEquals(expected, back.getFieldStrings());
        // the empty header list stays list0; the symbolic descriptor comes back numeric
        byte[] encoded = outgoing.getEncoded();
        // The header stays list0 (0x45) because encode switches to 0xc0 only when there are items.
        assertArrayEquals(amqp(HEADER), Arrays.copyOf(encoded, 4));
        // The last 7 bytes are the data section, now with the numeric descriptor 53 75 ahead of
        // the 2-byte binary.
        assertArrayEquals(amqp("00 53 75 a0 02 'hi'"), Arrays.copyOfRange(encoded, encoded.length - 7, encoded.length));
    }

    @Test
    void detachWritesHandleAndClosedAndReadsError()
    {
        BinaryFieldSet detach = new BinaryFieldSet();
        detach.writeLong(7);
        detach.writeBoolean(true);
        WireField error = new WireField();
        FieldBuffer errorBytes = new FieldBuffer();
        errorBytes.append(amqp("00 a3 0f 'amqp:error:list' c0 16 02 a3 0e 'amqp:not-found' a1 04 'gone'"));
        error.decode(errorBytes);
        detach.setField(error, 2);

        byte[] encoded = detach.encode();
        // Described by smallulong 0x16, the list8 has size 0x20 (31 body bytes plus the count
        // byte) and count 3. The body holds 7 as 52 07, true as 41, then the error with its
        // descriptor already numeric as 53 1d.
        assertArrayEquals(amqp("00 53 16 c0 20 03 52 07 41 00 53 1d"), Arrays.copyOf(encoded, 12));
        BinaryFieldSet read = new BinaryFieldSet();
        FieldBuffer in = new FieldBuffer();
        in.append(encoded);
        read.decode(in);
        assertEquals(7, read.readLong());
        assertTrue(read.getField(1).getBoolean());
        // decode mapped amqp:error:list to 0x1d, so the error's descriptor reads back as that
        // number.
        assertEquals(0x1d, read.readSource().getTag().getLong());
        assertEquals("amqp:not-found", read.readSource().getCondition());
        assertEquals("gone", read.readSource().getDescription());
    }

    @Test
    void emptyDetachReadsDefaults()
    {
        BinaryFieldSet read = new BinaryFieldSet();
        FieldBuffer in = new FieldBuffer();
        // A detach as an empty list0: the missing fields read as 0 and null.
        in.append(amqp("00 53 16 45"));
        read.decode(in);
        assertEquals(0, read.readLong());
        assertNull(read.readSource());
    }

    @Test
    void unknownSectionTagIs601()
    {
        // 0x79 lies past the section descriptors 0x70–0x78 in WireField's table, and parsing
        // rejects it with 601.
        EngineException ex = assertThrows(EngineException.class, () -> parse(amqp("00 53 79 45")));
        assertEquals(601, ex.getCode());
        // a section without a descriptor
        assertEquals(601, assertThrows(EngineException.class, () -> parse(amqp("a1 03 'abc'"))).getCode());
    }

    @Test
    void truncatedFieldIs601()
    {
        // The binary claims 5 bytes but only 2 follow, so the read runs out of bytes.
        EngineException ex = assertThrows(EngineException.class, () -> parse(amqp("00 53 75 a0 05 'hi'")));
        assertEquals(601, ex.getCode());
    }

    @Test
    void directedMessageRefusesLabel605()
    {
        WireMessage message = new WireMessage();
        message.setDirection(2);
        assertEquals(605, assertThrows(EngineException.class, () -> message.setLabel("a")).getCode());
    }

    @Test
    void messageTypeOutOfRangeIs202()
    {
        assertEquals(202, assertThrows(EngineException.class, () -> new WireMessage().setMessageType(21)).getCode());
    }

    @Test
    void valueBodyTypeComesFromItsFormatCodeAndDropsLabel()
    {
        WireMessage message = parse(amqp(PROPERTIES + " 00 53 77 71 00000005"));
        assertEquals(8, message.getMessageType());
        assertEquals("gzip", message.getFormattedValue());
        message.getEncoded();
        assertNull(message.getLabel());
    }

    @Test
    void arrayBodyIsCompoundAndReencodesSame()
    {
        // e0 is array8. Its size 05 covers the count 03, the element constructor 0x54 and three
        // one-byte elements. WireField keeps all five as raw bytes, so encode writes them back
        // unchanged.
        byte[] body = amqp("00 53 77 e0 05 03 54 01 02 03");
        WireMessage message = parse(body);
        assertEquals(19, message.getMessageType());
        assertArrayEquals(body, message.getEncoded());
    }

    @Test
    void longStringWidensToStr32()
    {
        FieldSet list = new FieldSet();
        list.setField(list.encodeSymbol("x".repeat(300)), 0);
        byte[] encoded = list.encode();
        // 300 bytes exceed sym8's 255, so the symbol widens to sym32 (b3, length 0x12c). Its 305
        // bytes then force list32 d0, with size 0x135 = 305 + 4 and count 1.
        assertArrayEquals(amqp("d0 00000135 00000001 b3 0000012c"), Arrays.copyOf(encoded, 14));
        WireField back = new WireField();
        FieldBuffer in = new FieldBuffer();
        in.append(encoded);
        back.decode(in);
        assertEquals(300, SourceType.fromValue(back).getCondition().length());
    }
}
