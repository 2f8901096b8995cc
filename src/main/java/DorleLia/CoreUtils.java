package DorleLia;

import java.util.Arrays;

public class CoreUtils {
  /**
   * Setting names compare without regard to case.
   */
  public static boolean namesEqual(String a, String b) {
    return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
  }

  /**
   * Up to 32 bits of hex digits, unsigned: "ffffffff" cast to int gives -1. Throws
   * NumberFormatException on anything else.
   */
  public static long parseHex(String s) {
    return Integer.parseUnsignedInt(s, 16) & 0xFFFFFFFFL;
  }

  public static long parseHexLong(String s) {
    return Long.parseUnsignedLong(s, 16);
  }

  public static byte[] copyRange(byte[] b, int off, int len) {
    return Arrays.copyOfRange(b, off, off + len);
  }
}
