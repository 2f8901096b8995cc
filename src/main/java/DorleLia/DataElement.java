package DorleLia;

/**
 * One BER element: its identifier octet and content length. decode reads the header and hands the
 * content to readFrom; this base keeps no content, so it writes the element back empty.
 */
class DataElement {
  protected int tag;
  protected int length;

  /**
   * Decodes the element starting at p and returns the position after it.
   */
  public int decode(byte[] b, int p) {
    Asn1Reader reader = new Asn1Reader(b, p);

    tag = reader.peekTag();
    length = reader.readHeader();

    return readFrom(b, reader.position());
  }

  protected int readFrom(byte[] b, int p) {
    return p + length;
  }

  public void writeTo(OutputBuffer ops) {
    ops.writeBytes(new byte[0], tag);
  }
}
