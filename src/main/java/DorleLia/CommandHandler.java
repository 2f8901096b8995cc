package DorleLia;

/**
 * Handles one command of a client session. session is the connection the command came on;
 * logger is the server context, which also takes the log lines.
 */
abstract class CommandHandler
{
    protected final ServerConnection session;
    protected final ServerContext logger;

    protected CommandHandler(ServerConnection session, ServerContext context)
    {
        this.session = session;
        this.logger = context;
    }

    public abstract CommandResponse execute(CommandPacket packet) throws Exception;
}
