package DorleLia;

/**
 * Stand-in for the outside logging engine behind LoggingForwarder: keeps its settings and reports
 * each change to its handler as a logPair(name, value) event.
 */
class LogEngine extends ComponentEngine {
  private final LogListener handler;

  LogEngine(LogListener handler, Object owner) {
    super(owner);
    this.handler = handler;
  }

  @Override
  protected void changed(String name, String value) {
    handler.logPair(name, value);
  }

  public void setEnabled(boolean enabled) {
    put("enabled", enabled);
  }

  public void setMode(int mode) {
    put("mode", mode);
  }

  public void setPrefix(String prefix) {
    put("prefix", prefix);
  }

  public void setSuffix(String suffix) {
    put("suffix", suffix);
  }
}
