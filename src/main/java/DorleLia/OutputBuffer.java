package DorleLia;

import java.io.ByteArrayOutputStream;

/**
 * Collects encoded BER elements.
 */
class OutputBuffer extends ByteArrayOutputStream {
  /**
   * Writes one element: the tag, the content length in DER form (short below 128, else long) and
   * the content.
   */
  void writeBytes(byte[] content, int tag) {
    write(tag);

    if (content.length < 0x80) {
      write(content.length);
    } else {
      int count = (32 - Integer.numberOfLeadingZeros(content.length) + 7) / 8;
      write(0x80 | count);

      for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
        write(content.length >>> shift);
      }
    }

    write(content, 0, content.length);
  }
}
