package DorleLia;

/**
 * Receives the events of an ErrorForwarder's engine.
 */
public interface ErrorListener {
    void logText(String text);

    void logArray(String first, String second, String third, String[] values);

    void logCode(int code, String message);
}
