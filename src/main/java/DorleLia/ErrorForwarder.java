/*
 * Passes error callbacks to an optional wrapped ErrorListener and drops them when none is set; it
 * also owns an ErrorEngine, made at construction, that translate uses to evaluate text.
 */
package DorleLia;

public class ErrorForwarder implements ErrorListener {
    private ErrorEngine engine = null;
    private ErrorListener listener = null;

    public ErrorForwarder() {
        this(null);
    }

    public ErrorForwarder(ErrorListener listener) {
        this(listener, null);
    }

    public ErrorForwarder(ErrorListener listener, Object owner) {
        this.listener = listener;

        try {
            // A null owner makes this forwarder the engine's owner as well as its listener.
            this.engine = new ErrorEngine(this, owner == null ? this : owner);
            // The engine is disabled while initializing is set; the flag is cleared after the try.
            this.engine.initializing = true;
            this.engine.setEnabled(false);
        } catch (EngineException e) {
            ;
        }

        this.engine.initializing = false;
    }

    /**
     * EngineException is rethrown unchecked as WrappedException.
     */
    public String translate(String text) {
        try {
            return this.engine.evaluate(text);
        } catch (EngineException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public void logText(String text) {
        // Each log method is a no-op without a listener.
        if (this.listener != null) {
            this.listener.logText(text);
        }

    }

    @Override
    public void logArray(String first, String second, String third, String[] values) {
        if (this.listener != null) {
            this.listener.logArray(first, second, third, values);
        }

    }

    @Override
    public void logCode(int code, String message) {
        if (this.listener != null) {
            this.listener.logCode(code, message);
        }

    }
}
