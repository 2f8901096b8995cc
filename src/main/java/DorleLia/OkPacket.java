/*
 * Serializes an OK reply payload: a header byte, two length-encoded counters, two-byte
 * little-endian status and warning fields, then the info text as UTF-8 running to the end.
 */
package DorleLia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * MySQL OK packet payload: header, affected rows and last insert id (length-encoded), status
 * flags (autocommit), warning count, info text.
 */
public class OkPacket
{
    private static final int SERVER_STATUS_AUTOCOMMIT = 0x0002;

    private final long affectedRows;
    private final long lastInsertId;
    private final int warnings;
    private final String info;

    public OkPacket(int affectedRows, int lastInsertId, int warnings, String info)
    {
        this.affectedRows = affectedRows;
        this.lastInsertId = lastInsertId;
        this.warnings = warnings;
        this.info = info;
    }

    public byte[] toBytes(boolean asEof)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 0xFE marks the packet as ending a result set; 0x00 is the plain OK header.
        out.write(asEof ? 0xFE : 0x00);
        writeLengthEncoded(out, affectedRows);
        writeLengthEncoded(out, lastInsertId);
        // Status is fixed to autocommit; write keeps only the low byte, so the two calls give the
        // low then the high byte.
        out.write(SERVER_STATUS_AUTOCOMMIT);
        out.write(SERVER_STATUS_AUTOCOMMIT >> 8);
        out.write(warnings);
        out.write(warnings >> 8);
        out.writeBytes(info.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void writeLengthEncoded(ByteArrayOutputStream out, long value)
    {
        int bytes;
        // Below 251 the value is its own byte; larger values take a marker (0xFC, 0xFD, 0xFE) and
        // then 2, 3 or 8 little-endian bytes, so 300 gives FC 2C 01.
        if (value < 251) {
            out.write((int) value);
            return;
        } else if (value < 0x10000) {
            out.write(0xFC);
            bytes = 2;
        } else if (value < 0x1000000) {
            out.write(0xFD);
            bytes = 3;
        } else {
            out.write(0xFE);
            bytes = 8;
        }
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }
}
