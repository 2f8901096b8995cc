package DorleLia;

public class XmlWriter implements EngineOwner {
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
      // With no object given, this writer itself is passed as the engine's second argument.
      engine = new ProcessingEngine(this, (o == null) ? this : o);

      // initializing stays true while defaults are set. A CodedException during setup is
      // swallowed, and the flag is cleared either way.
      engine.initializing = true;
      engine.setEnabled(false);
      engine.setMode(0);
      engine.setLimit(100);
      engine.setOffset(0);
      engine.setBlockSize(16);
      engine.setData(new byte[0]);
    } catch (CodedException ex) {
    }

    engine.initializing = false;
  }

  /**
   * The public methods rethrow CodedException unchecked as WrappedException.
   */
  public void setMode(int m) {
    try {
      engine.setMode(m);
    } catch (CodedException ex) {
      throw new WrappedException(ex);
    }
  }

  public byte[] toBytes() {
    return engine.getData();
  }

  public void setBlockSize(int bs) {
    try {
      engine.setBlockSize(bs);
    } catch (CodedException ex) {
      throw new WrappedException(ex);
    }
  }

  public String convert(String s) {
    try {
      return engine.convert(s);
    } catch (CodedException ex) {
      throw new WrappedException(ex);
    }
  }

  public void finish() {
    try {
      engine.finish();
    } catch (CodedException ex) {
      throw new WrappedException(ex);
    }
  }
}
