package DorleLia;

/**
 * The changeable state of a session.
 */
public class ConnectionState
{
    public String currentDatabase;
}
