/*
 * Passes each logging callback, with the same arguments, to an optional wrapped LogListener and
 * drops it when no listener was given. It also owns a LogEngine, created and configured in the
 * constructor with this forwarder as its listener, which translate uses to evaluate text. The
 * constructors chain from zero to two arguments, and a null owner makes the forwarder its own
 * owner.
 */
package DorleLia;

public class LoggingForwarder implements LogListener {
    private LogEngine engine = null;
    private LogListener listener = null;

    public LoggingForwarder() {
        this(null);
    }

    public LoggingForwarder(LogListener listener) {
        this(listener, null);
    }

    public LoggingForwarder(LogListener listener, Object owner) {
        this.listener = listener;

        try {
            // The engine gets this forwarder as its first argument and, absent an owner, this
            // forwarder as owner too.
            this.engine = new LogEngine(this, owner == null ? this : owner);
            // Settings are applied while initializing is set and the flag is cleared after the
            // try, leaving the engine disabled, in mode 0, with empty prefix and suffix.
            this.engine.initializing = true;
            this.engine.setEnabled(false);
            this.engine.setMode(0);
            this.engine.setPrefix("");
            this.engine.setSuffix("");
        } catch (EngineException e) {
            ;
        }

        this.engine.initializing = false;
    }

    /**
     * Evaluates text with the engine. EngineException is rethrown unchecked as
     * WrappedException.
     */
    public String translate(String text) {
        try {
            return this.engine.evaluate(text);
        } catch (EngineException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public void logFull(String first, String second, String third, String fourth) {
        // Every override follows this pattern: with a listener, call the same method with the same
        // arguments; without one, do nothing.
        if (this.listener != null) {
            this.listener.logFull(first, second, third, fourth);
        }

    }

    @Override
    public void logCode(int code, String message) {
        if (this.listener != null) {
            this.listener.logCode(code, message);
        }

    }

    @Override
    public void logPair(String first, String second) {
        if (this.listener != null) {
            this.listener.logPair(first, second);
        }

    }

    @Override
    public void logRecord(String first, String second, String third, String fourth) {
        if (this.listener != null) {
            this.listener.logRecord(first, second, third, fourth);
        }

    }

    @Override
    public void logEntry(String first, String second, String third) {
        if (this.listener != null) {
            this.listener.logEntry(first, second, third);
        }

    }

    @Override
    public void logNote(String first, String second, String third) {
        if (this.listener != null) {
            this.listener.logNote(first, second, third);
        }

    }

    @Override
    public void logText(String text) {
        if (this.listener != null) {
            this.listener.logText(text);
        }

    }

    @Override
    public void logStatus(String first, String second, String third) {
        if (this.listener != null) {
            this.listener.logStatus(first, second, third);
        }

    }

    /**
     * Arguments are forwarded in declaration order, so the listener sees the same eight values.
     */
    @Override
    public void logExtended(int first, String second, int third, String fourth, String fifth, String sixth, String seventh, int eighth) {
        if (this.listener != null) {
            this.listener.logExtended(first, second, third, fourth, fifth, sixth, seventh, eighth);
        }

    }

    @Override
    public void flushLog() {
        if (this.listener != null) {
            this.listener.flushLog();
        }

    }

    @Override
    public void logDetail(String first, String second, int level, String message) {
        if (this.listener != null) {
            this.listener.logDetail(first, second, level, message);
        }

    }

    @Override
    public void logWithLevel(String first, String second, int level, String message) {
        if (this.listener != null) {
            this.listener.logWithLevel(first, second, level, message);
        }

    }
}
