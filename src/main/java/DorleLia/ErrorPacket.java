/*
 * Encodes an error code, SQL state and message into the bytes of a MySQL ERR packet payload.
 */
package DorleLia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * MySQL ERR packet payload: 0xFF, error code (2 bytes, little-endian), '#', SQL state, message.
 */
public class ErrorPacket
{
    private final int code;
    private final String sqlState;
    private final String message;

    public ErrorPacket(int code, String sqlState, String message)
    {
        this.code = code;
        this.sqlState = sqlState;
        this.message = message;
    }

    public byte[] toBytes()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        // The code goes low byte first, so 1064 (0x0428) writes 0x28 then 0x04, and any bits above
        // 16 are dropped.
        out.write(code);
        out.write(code >> 8);
        out.write('#');
        // The state and the message are written as one UTF-8 run, with no separator between them.
        out.writeBytes((sqlState + message).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
