package DorleLia;

/**
 * An OK reply; asEof sends it with the EOF header (0xFE) that ends a result set.
 */
public class OkResponse extends CommandResponse
{
    public OkResponse(ServerConnection connection, OkPacket packet, boolean asEof)
    {
        super(connection, packet.toBytes(asEof));
    }
}
