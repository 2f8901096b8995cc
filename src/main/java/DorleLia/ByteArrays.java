package DorleLia;

import java.util.Arrays;

class ByteArrays
{
    public static final byte[] EMPTY = new byte[0];

    /**
     * The bytes from index from (inclusive) to index to (exclusive).
     */
    public static byte[] copyOfRange(byte[] data, int from, int to)
    {
        return Arrays.copyOfRange(data, from, to);
    }
}
