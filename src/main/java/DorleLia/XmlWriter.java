/*
 * Wraps a ProcessingEngine that the constructor creates from this object and o, or this when o is
 * null, then gives default settings; the setters, convert and finish forward to the engine.
 */
package DorleLia;

public class XmlWriter implements EngineCallback {
  private ProcessingEngine engine = null;
  private EngineCallback callback = null;

  public XmlWriter() {
    this(null);
  }

  public XmlWriter(EngineCallback c) {
    this(c, null);
  }

  public XmlWriter(EngineCallback c, Object o) {
    callback = c;

    try {
      engine = new ProcessingEngine(this, (o == null) ? this : o);

      // initializing stays true while defaults are set. An EngineException during setup is
      // swallowed, and the flag is cleared either way.
      engine.initializing = true;
      engine.setEnabled(false);
      engine.setMode(0);
      engine.setLimit(100);
      engine.setOffset(0);
      engine.setBlockSize(16);
      engine.setData(new byte[0]);
    } catch (EngineException ex) {
    }

    engine.initializing = false;
  }

  /**
   * The public methods rethrow EngineException unchecked as WrappedException.
   */
  public void setMode(int m) {
    try {
      engine.setMode(m);
    } catch (EngineException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Returns whatever array the engine's getData gives.
   */
  public byte[] toBytes() {
    return engine.getData();
  }

  public void setBlockSize(int bs) {
    try {
      engine.setBlockSize(bs);
    } catch (EngineException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Hands the string to the engine's evaluate and returns its result.
   */
  public String convert(String s) {
    try {
      return engine.evaluate(s);
    } catch (EngineException ex) {
      throw new WrappedException(ex);
    }
  }

  public void finish() {
    try {
      engine.finish();
    } catch (EngineException ex) {
      throw new WrappedException(ex);
    }
  }
}
