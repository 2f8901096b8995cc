/*
 * Callbacks for log events, each delivering its data as positional string and int arguments;
 * flushLog alone takes none.
 */
package DorleLia;

/**
 * Receives the log events of a LoggingForwarder's engine.
 */
public interface LogListener {
    void logFull(String first, String second, String third, String fourth);

    void logCode(int code, String message);

    void logPair(String first, String second);

    void logRecord(String first, String second, String third, String fourth);

    void logEntry(String first, String second, String third);

    void logNote(String first, String second, String third);

    void logText(String text);

    void logStatus(String first, String second, String third);

    void logExtended(int first, String second, int third, String fourth, String fifth, String sixth, String seventh, int eighth);

    void flushLog();

    /**
     * logDetail and logWithLevel share one parameter shape (two strings, an int level and a
     * message) yet are separate callbacks.
     */
    void logDetail(String first, String second, int level, String message);

    void logWithLevel(String first, String second, int level, String message);
}
