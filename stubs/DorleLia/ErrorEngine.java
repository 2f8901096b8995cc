package DorleLia;

/**
 * Stand-in for the outside error engine behind ErrorForwarder: keeps its settings and reports each
 * error of evaluate to its handler as logCode(code, message) before it is thrown on.
 */
class ErrorEngine extends ComponentEngine {
  private final ErrorListener handler;

  ErrorEngine(ErrorListener handler, Object owner) {
    super(owner);
    this.handler = handler;
  }

  public void setEnabled(boolean enabled) {
    put("enabled", enabled);
  }

  @Override
  public String evaluate(String text) {
    try {
      return super.evaluate(text);
    } catch (EngineException e) {
      handler.logCode(e.getCode(), e.getMessage());
      throw e;
    }
  }
}
