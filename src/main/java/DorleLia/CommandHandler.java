package DorleLia;

/**
 * Handles one command of a client session. session is the connection the command came on;
 * server is the server context, which also takes the log lines.
 */
abstract class CommandHandler
{
    protected final ServerConnection session;
    protected final ServerContext server;

    protected CommandHandler(ServerConnection session, ServerContext context)
    {
        this.session = session;
        this.server = context;
    }

    public abstract CommandResponse execute(CommandPacket packet) throws Exception;
}
