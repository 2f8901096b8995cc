/*
 * Sends the encoded bytes of an ErrorPacket as a command response on a connection.
 */
package DorleLia;

public class ErrorResponse extends CommandResponse
{
    public ErrorResponse(ServerConnection connection, ErrorPacket packet)
    {
        super(connection, packet.toBytes());
    }
}
