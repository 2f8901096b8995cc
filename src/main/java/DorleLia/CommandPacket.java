package DorleLia;

import java.nio.charset.StandardCharsets;

/**
 * A command packet's payload as the client sends it: byte 0 is the command, the rest is its
 * argument in UTF-8.
 */
public class CommandPacket
{
    private static final String[] NAMES = { "COM_SLEEP", "COM_QUIT", "COM_INIT_DB", "COM_QUERY", "COM_FIELD_LIST",
            "COM_CREATE_DB", "COM_DROP_DB", "COM_REFRESH", "COM_SHUTDOWN", "COM_STATISTICS", "COM_PROCESS_INFO",
            "COM_CONNECT", "COM_PROCESS_KILL", "COM_DEBUG", "COM_PING" };

    private final int command;
    private final String argument;

    public CommandPacket(byte[] payload)
    {
        this.command = payload[0] & 0xFF;
        this.argument = new String(payload, 1, payload.length - 1, StandardCharsets.UTF_8);
    }

    public int getCommand()
    {
        return command;
    }

    public String getArgument()
    {
        return argument;
    }

    public static String commandName(int command)
    {
        return command >= 0 && command < NAMES.length ? NAMES[command] : "COM_" + command;
    }
}
