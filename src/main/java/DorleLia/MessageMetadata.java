package DorleLia;

/**
 * Holder of a message's metadata, kept by reference.
 */
public class MessageMetadata
{
}
