package DorleLia;

/**
 * The record's identifier element (a recipient identifier), kept as its encoded element.
 */
class RecordHeader {
  byte[] encoded = null;

  void read(Asn1Reader reader) {
    encoded = reader.readElement();
  }
}
