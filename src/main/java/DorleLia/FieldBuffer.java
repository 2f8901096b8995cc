package DorleLia;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer of encoded fields, with a read position for decoding them.
 */
public class FieldBuffer extends ByteArrayOutputStream
{
    private int position = 0;   // read position

    public void append(byte[] bytes)
    {
        write(bytes, 0, bytes.length);
    }

    /**
     * Writes the low bytes of a number, big-endian.
     */
    public void writeNumber(long value, int width)
    {
        for (int shift = (width - 1) * 8; shift >= 0; shift -= 8)
            write((int) (value >>> shift));
    }

    public void rewind()
    {
        position = 0;
    }

    public int remaining()
    {
        return count - position;
    }

    /**
     * Reads bytes at the read position.
     * @exception EngineException 601 if fewer bytes remain
     */
    public byte[] readBytes(int length)
    {
        if (length < 0 || length > remaining())
            throw new EngineException(601, "Malformed data.");
        byte[] bytes = java.util.Arrays.copyOfRange(buf, position, position + length);
        position += length;
        return bytes;
    }

    public int readByte()
    {
        return readBytes(1)[0] & 0xff;
    }

    /**
     * Reads an unsigned big-endian number.
     */
    public long readNumber(int width)
    {
        return WireField.toNumber(readBytes(width), false);
    }
}
