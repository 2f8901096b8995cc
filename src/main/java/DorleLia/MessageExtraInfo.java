package DorleLia;

/**
 * Holder of a message's extra header info, kept by reference.
 */
public class MessageExtraInfo
{
}
