/*
 * Each engine event arrives through its own method. All ten methods return void and declare no
 * checked exceptions, so a handler can report a failure only by throwing an unchecked one.
 */
package DorleLia;

/**
 * Receives the events of a SignedReceiptEncoder's engine.
 */
public interface ReceiptEventHandler
{
    void onElement(String type, int flag, String event);

    void onAttribute(String parent, String type, boolean transformed, long version, String event);

    void onCount(int count);

    void onText(int byteCount, String charset);

    void onBinary(String type, byte[] hash);

    void onProperty(int encoding, String compression);

    void onSignature(byte[] hash, String algorithm, String blockName, String blockSize, boolean[] blockOrdering);

    void onComment(String comment);

    void onFlag(int flag);

    void onBlock(int id, long size, int limit, byte[] buffer);
}
