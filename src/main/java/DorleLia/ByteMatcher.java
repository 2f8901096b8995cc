package DorleLia;

import java.util.Arrays;

class ByteMatcher
{
    /**
     * Whether data ends with the bytes of suffix.
     */
    public static boolean endsWith(byte[] data, byte[] suffix)
    {
        if (data.length < suffix.length)
            return false;
        return Arrays.equals(data, data.length - suffix.length, data.length, suffix, 0, suffix.length);
    }
}
