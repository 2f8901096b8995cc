package DorleLia;

/**
 * The reply to a command: one packet payload, framed for the wire with the session's next
 * sequence id. A response without payload sends nothing.
 */
public abstract class CommandResponse
{
    private final ServerConnection connection;
    private final byte[] payload;

    protected CommandResponse(ServerConnection connection, byte[] payload)
    {
        this.connection = connection;
        this.payload = payload;
    }

    /**
     * The packet as sent: 3-byte little-endian length, sequence id, payload.
     */
    public byte[] toBytes()
    {
        if (payload == null) {
            return new byte[0];
        }
        byte[] packet = new byte[payload.length + 4];
        packet[0] = (byte) payload.length;
        packet[1] = (byte) (payload.length >> 8);
        packet[2] = (byte) (payload.length >> 16);
        packet[3] = (byte) connection.nextSequenceId();
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }
}
