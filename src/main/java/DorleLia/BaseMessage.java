package DorleLia;

/**
 * Base of the messages.
 */
public abstract class BaseMessage
{
}
