package DorleLia;

/**
 * Stand-in for the outside processing engine behind XmlWriter: keeps its settings and data bytes
 * until finish; after finish nothing can be changed (605).
 */
class ProcessingEngine extends ComponentEngine {
  private byte[] data = new byte[0];
  private boolean finished = false;

  ProcessingEngine(EngineCallback handler, Object owner) {
    super(owner);
  }

  @Override
  protected void put(String name, Object value) {
    checkOpen();
    super.put(name, value);
  }

  private void checkOpen() {
    if (finished) {
      throw new EngineException(605, "The engine is finished and cannot be changed");
    }
  }

  public void setEnabled(boolean enabled) {
    put("enabled", enabled);
  }

  public void setMode(int mode) {
    put("mode", mode);
  }

  public void setLimit(int limit) {
    put("limit", limit);
  }

  public void setOffset(int offset) {
    put("offset", offset);
  }

  public void setBlockSize(int blockSize) {
    put("blockSize", blockSize);
  }

  public void setData(byte[] data) {
    checkOpen();
    this.data = data;
  }

  public byte[] getData() {
    return data;
  }

  public void finish() {
    finished = true;
  }
}
