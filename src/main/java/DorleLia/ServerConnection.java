package DorleLia;

/**
 * One client session of the MySQL-protocol server: runs the commands that arrive on it. With a
 * Recorder set, commands that have no handler of their own are recorded and get no reply.
 */
public class ServerConnection
{
    public static final int COM_INIT_DB = 2;

    private final String id;
    private final ServerContext server;
    private final ConnectionState state = new ConnectionState();
    private Recorder recorder;
    private int sequenceId;

    public ServerConnection(String id, ServerContext server)
    {
        this.id = id;
        this.server = server;
    }

    public String getId()
    {
        return id;
    }

    public ServerContext getServer()
    {
        return server;
    }

    public ConnectionState getState()
    {
        return state;
    }

    public void setRecorder(Recorder recorder)
    {
        this.recorder = recorder;
    }

    public boolean databaseExists(String name)
    {
        return server.catalog.resolve(name) != null;
    }

    /**
     * The sequence id of the next reply packet; a command packet has id 0.
     */
    int nextSequenceId()
    {
        return ++sequenceId;
    }

    public CommandResponse execute(CommandPacket packet) throws Exception
    {
        sequenceId = 0;
        if (packet.getCommand() == COM_INIT_DB) {
            return new UseDatabaseHandler(this, server).execute(packet);
        }
        if (recorder != null) {
            return new RecordingHandler(this, server, recorder).execute(packet);
        }
        return new ErrorResponse(this, new ErrorPacket(1047, "08S01", "Unknown command"));
    }
}
