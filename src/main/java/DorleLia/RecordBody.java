package DorleLia;

/**
 * The record's algorithm element (an algorithm identifier), kept as its encoded element.
 */
class RecordBody {
  byte[] encoded = null;

  void read(Asn1Reader reader) {
    encoded = reader.readElement();
  }
}
