package DorleLia;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Reads BER elements (identifier octet, definite length in short or long form, content) in order.
 * beginSequence enters a constructed element; endSequence leaves it, skipping what was not read.
 */
class Asn1Reader {
  private final byte[] data;
  private int pos;
  private final Deque<Integer> ends = new ArrayDeque<Integer>();

  Asn1Reader(byte[] data) {
    this(data, 0);
  }

  Asn1Reader(byte[] data, int pos) {
    this.data = data;
    this.pos = pos;
  }

  int position() {
    return pos;
  }

  int peekTag() {
    return data[pos] & 0xFF;
  }

  /**
   * Reads the identifier and length octets and returns the content length.
   */
  int readHeader() {
    next();
    int length = next();

    if (length == 0x80) {
      throw new EngineException(601, "Indefinite length is not supported");
    }

    if (length > 0x80) {
      int count = length & 0x7F;

      for (length = 0; count > 0; count--) {
        length = (length << 8) | next();
      }
    }

    if ((length < 0) || (length > (data.length - pos))) {
      throw new EngineException(601, "Length " + length + " runs past the end of the data");
    }

    return length;
  }

  private int next() {
    if (pos >= data.length) {
      throw new EngineException(601, "The data ends inside an element header");
    }
    return data[pos++] & 0xFF;
  }

  void beginSequence() {
    int length = readHeader();
    ends.push(pos + length);
  }

  boolean hasMore() {
    return pos < (ends.isEmpty() ? data.length : ends.peek());
  }

  void endSequence() {
    pos = ends.pop();
  }

  /**
   * A two's complement INTEGER under any tag.
   */
  int readInt() {
    int length = readHeader();
    int value = (length > 0) ? data[pos] : 0;

    for (int i = 1; i < length; i++) {
      value = (value << 8) | (data[pos + i] & 0xFF);
    }

    pos += length;
    return value;
  }

  /**
   * The content octets of the next element (an OCTET STRING).
   */
  byte[] readBytes() {
    int length = readHeader();
    pos += length;
    return Arrays.copyOfRange(data, pos - length, pos);
  }

  /**
   * The next element whole: identifier, length and content octets.
   */
  byte[] readElement() {
    int start = pos;
    int length = readHeader();
    pos += length;
    return Arrays.copyOfRange(data, start, pos);
  }
}
