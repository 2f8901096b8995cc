package DorleLia;

/**
 * Kind of a trace message.
 */
public enum MessageType
{
    INFO, COMMENTS, ACTION, WARNING, SLICE
}
