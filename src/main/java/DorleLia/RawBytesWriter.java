/*
 * Data element that, after reading a nonzero length, keeps a copy of those bytes and writes it
 * back unchanged with its tag instead of using the base serialization.
 */
package DorleLia;

class RawBytesWriter extends DataElement {
  byte[] rawBytes = null;

  @Override
  public void writeTo(OutputBuffer ops)
      throws EngineException {
    if (rawBytes != null) {
      ops.writeBytes(rawBytes, tag);
    } else {
      super.writeTo(ops);
    }
  }

  @Override
  protected int readFrom(byte[] b, int p) {
    if (length > 0) {
      rawBytes = CoreUtils.copyRange(b, p, length);
    }

    return super.readFrom(b, p);
  }
}
