package DorleLia;

class DeflateCodec
{
    private ByteCollector output = null;
    private DeflaterStream compressor = null;
    private static final byte[] SYNC_MARKER = new byte[] {0x0, 0x0, (byte)0xff, (byte)0xff};

    public DeflateCodec()
    {
        output = new ByteCollector();
        compressor = new DeflaterStream(output);
    }

    public byte[] compress(byte[] data, int offset, int length, boolean finished)
    {
        try
        {
            compressor.write(data,offset,length);

            // Flushing a non-final chunk makes its compressed bytes available now; the final chunk
            // closes the stream.
            if (finished == true)
                compressor.close();
            else
                compressor.flush();

            return output.drain();
        }
        catch(Exception ex)
        {
            throw new EngineException(0, "Failed to compress the data: " + EngineException.describe(ex));
        }
    }

    /**
     * Strips a trailing 00 00 FF FF marker, otherwise appends one zero byte. Example: 10 bytes
     * ending in the marker give 6, any other 10 bytes give 11. Null input is returned unchanged;
     * empty input (an empty message) gives the single byte 00 (RFC 7692 7.2.3.6).
     */
    public static byte[] normalizeTrailer(byte[] data)
    {
        if (data == null)
            return data;

        if (ByteMatcher.endsWith(data, SYNC_MARKER) == true)
            return ByteArrays.copyOfRange(data, 0, data.length - 4);

        byte[] buffer = new byte[data.length + 1];
        System.arraycopy(data, 0, buffer, 0, data.length);
        buffer[data.length] = 0;

        return buffer;
    }

    /**
     * Adds the marker only if absent, so repeated calls don't stack it; null stays null.
     */
    public static byte[] appendSyncMarker(byte[] data)
    {
        if (data == null)
            return data;

        if (ByteMatcher.endsWith(data, SYNC_MARKER) == true)
            return data;

        byte[] buffer = new byte[data.length + 4];
        System.arraycopy(data, 0, buffer, 0, data.length);
        System.arraycopy(SYNC_MARKER, 0, buffer, data.length, 4);

        return buffer;
    }

}
