package DorleLia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Raw DEFLATE (no zlib header or checksum) whose flush() ends the output on a byte boundary
 * with an empty stored block (00 00 FF FF), as permessage-deflate (RFC 7692) needs.
 */
class DeflaterStream extends DeflaterOutputStream
{
    public DeflaterStream(OutputStream out)
    {
        super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), true);
    }

    /**
     * Writes the final block and frees the deflater.
     */
    @Override
    public void close() throws IOException
    {
        try
        {
            super.close();
        }
        finally
        {
            def.end();
        }
    }
}
