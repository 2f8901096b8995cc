/*
 * Tests smaller components one by one: a BER reader and a raw element writer against hand-built
 * encodings, EntryVector's mirroring of entries into a feed element's children, and ParamLine and
 * FileEntryInfo text parsing. Three facades are also checked, with their listener calls captured
 * through dynamic proxies. Failures are checked by the numeric code on the thrown EngineException
 * or WrappedException, not by message text.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import org.junit.jupiter.api.Test;

class ComponentsTest {
  private static byte[] hex(String s) {
    // Spaces are dropped so vectors can be written one element per group; parseHex accepts
    // upper-case digits.
    return HexFormat.of().parseHex(s.replace(" ", ""));
  }

  /** A listener of type t that records each event as "name[args]". */
  private static <T> T recorder(Class<T> t, List<String> events) {
    // The handler returns null for every call, so this only suits interfaces whose methods return
    // void or an object; a primitive return type would make the proxy throw NullPointerException.
    return t.cast(Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] {t},
        (proxy, method, args) -> {
          // A method with no arguments reaches the handler with a null array, which
          // Arrays.toString renders as "null".
          events.add(method.getName() + Arrays.toString(args));
          return null;
        }));
  }

  /** KeyTransRecipientInfo: version 2, rid [0] 01020304, rsaEncryption, a 130-byte key. */
  private static byte[] recipientInfo() {
    // The outer header 30 81 9D uses the long length form with one length byte, 0x9D = 157, so the
    // whole element is 3 + 157 = 160 bytes.
    return hex("30819D 020102 800401020304 300D06092A864886F70D0101010500 048182"
        + "AB".repeat(130));
  }

  @Test
  void berReadsAccuracyAndRecordAndReencodesExactly() {
    ValueReader accuracy = new ValueReader();
    // millis is set beforehand and still reads 7 after parsing, since the input carries no value
    // for it and readFrom leaves it as it was.
    accuracy.millis = 7;
    accuracy.readFrom(new Asn1Reader(hex("3007 020105 810201F4")));
    assertEquals(5, accuracy.seconds);
    assertEquals(7, accuracy.millis);
    assertEquals(500, accuracy.micros);

    ProtocolRecord record = new ProtocolRecord();
    record.readFrom(new Asn1Reader(recipientInfo()));
    assertEquals(2, record.version);
    // header and body keep their complete encodings, tag and length bytes included, not just the
    // contents.
    assertArrayEquals(hex("800401020304"), record.header.encoded);
    assertArrayEquals(hex("300D06092A864886F70D0101010500"), record.body.encoded);
    assertArrayEquals(hex("AB".repeat(130)), record.payload);

    RawBytesWriter element = new RawBytesWriter();
    // decode returns the offset just past the element it read, here the full 160 bytes.
    assertEquals(160, element.decode(recipientInfo(), 0));
    OutputBuffer out = new OutputBuffer();
    element.writeTo(out);
    assertArrayEquals(recipientInfo(), out.toByteArray());
  }

  @Test
  void berLengthForms() {
    // 04 82 01 00 is an octet string whose two length bytes give 256, so it ends at 4 + 256 = 260,
    // where the empty 05 00 element starts and ends at 262.
    byte[] longForm = hex("04820100" + "00".repeat(256) + "0500");
    RawBytesWriter element = new RawBytesWriter();
    assertEquals(260, element.decode(longForm, 0));
    RawBytesWriter empty = new RawBytesWriter();
    // The second argument is the start offset, which lets two writers read consecutive elements
    // from one buffer.
    assertEquals(262, empty.decode(longForm, 260));
    OutputBuffer out = new OutputBuffer();
    element.writeTo(out);
    empty.writeTo(out);
    // writeTo reproduces the long length form exactly rather than shortening it.
    assertArrayEquals(longForm, out.toByteArray());

    // The content is read as signed two's complement, so FF 7F gives -129.
    assertEquals(-129, new Asn1Reader(hex("02 02 FF7F")).readInt());
    EngineException indefinite = assertThrows(EngineException.class,
        () -> new ValueReader().readFrom(new Asn1Reader(hex("3080 020105 0000"))));
    assertEquals(601, indefinite.getCode());
    assertEquals(601, assertThrows(EngineException.class,
        () -> new Asn1Reader(hex("0405 0102")).readBytes()).getCode());
    assertEquals(601, assertThrows(EngineException.class,
        () -> new Asn1Reader(hex("3081")).readBytes()).getCode());
  }

  @Test
  void entryVectorKeepsFeedChildrenAligned() {
    TagElement feed = new TagElement("feed");
    feed.appendChild(new TagElement("title"));
    feed.appendChild(new TagElement("id"));
    // The feed already has two children, so entries are expected to sit after them, entry i at
    // child i + 2.
    EntryVector entries = new EntryVector(feed);
    EntryElement[] e = {new EntryElement(), new EntryElement(), new EntryElement(),
        new EntryElement()};

    entries.add(e[1]);
    entries.add(e[2]);
    // Inserting at 0 must also insert into the feed ahead of the entries already added, not
    // append.
    entries.add(0, e[0]);
    assertAligned(feed, entries);
    entries.remove(1);
    // set replaces the tag in the feed as well as the list slot.
    entries.set(0, e[3]);
    assertAligned(feed, entries);
    assertEquals(List.of(e[3], e[2]), entries);
    entries.remove(e[2]);
    assertAligned(feed, entries);
    entries.clear();
    assertAligned(feed, entries);
    // Clearing removes only the entry tags; the two leading children stay.
    assertEquals(2, feed.childCount());
  }

  private static void assertAligned(TagElement feed, EntryVector entries) {
    assertEquals("title", feed.childAt(0).getName());
    assertEquals("id", feed.childAt(1).getName());
    assertEquals(entries.size() + 2, feed.childCount());
    for (int i = 0; i < entries.size(); i++) {
      assertSame(((EntryElement) entries.get(i)).getTag(), feed.childAt(i + 2));
    }
  }

  @Test
  void paramLineParsesSubscriptAndEscapes() {
    // With true as the second argument, [3] is taken out of the name as a subscript, the
    // surrounding spaces are trimmed, the quotes are removed and \t and \" are unescaped.
    ParamLine line = new ParamLine(" key[3]x = \"a\\tb\\\"c\" ", true);
    assertEquals("keyx", line.getName());
    assertEquals(3, line.subscriptIndex());
    assertEquals("a\tb\"c", line.getValue());
    // The hex value is read into 32 bits, so 0xFFFFFFFF wraps to -1.
    assertEquals(-1, new ParamLine("n=0xFFFFFFFF").getInt());
    // Names compare without regard to case.
    assertTrue(new ParamLine("KeyX").nameEquals("keyx"));
  }

  @Test
  void paramLineLoneQuoteAndBadValues() {
    // A lone opening quote gives an empty value, not an error.
    assertEquals("", new ParamLine("a=\"").getValue());
    assertEquals(202, assertThrows(EngineException.class,
        () -> new ParamLine("a=maybe").getBoolean()).getCode());
    assertEquals(202, assertThrows(EngineException.class,
        () -> new ParamLine("a=0xZZ").getInt()).getCode());
    assertEquals(202, assertThrows(EngineException.class,
        () -> new ParamLine("a=yes").getLong()).getCode());
  }

  @Test
  void fileEntryInfoMapsHeaderNames() {
    FileEntryInfo info = new FileEntryInfo("filename;filetime filetime ; filesize");
    // The file time spans two whitespace-separated fields of the line, and the run of two spaces
    // between them comes back as one.
    info.parseLine("report.txt 2026-12-18  00:45;1234");
    assertEquals("report.txt", info.getFileName());
    assertEquals("2026-12-18 00:45", info.getFileTime());
    assertEquals(1234L, info.getFileSize());
  }

  @Test
  void facadesReachTheirEngines() {
    List<String> events = new ArrayList<>();
    LoggingForwarder logging = new LoggingForwarder(recorder(LogListener.class, events));
    // Reading a name that was never set gives its default, here "0".
    assertEquals("0", logging.translate("mode"));
    // A name=value line sets the value and returns an empty string; the name is matched without
    // regard to case, and the listener sees it in lower case.
    assertEquals("", logging.translate("Prefix=\"[x] \""));
    assertEquals("[x] ", logging.translate("prefix"));
    assertEquals(List.of("logPair[prefix, [x] ]"), events);

    XmlWriter writer = new XmlWriter();
    writer.setBlockSize(32);
    assertEquals("32", writer.convert("blockSize"));
    // limit was never set, so this is its default.
    assertEquals("100", writer.convert("limit"));
    writer.finish();
    // After finish, a setter fails with code 605 wrapped in WrappedException.
    assertEquals(605, assertThrows(WrappedException.class, () -> writer.setMode(1)).getCode());

    events.clear();
    SignedReceiptEncoder sender = new SignedReceiptEncoder(
        recorder(ReceiptEventHandler.class, events));
    assertEquals("1.0", sender.getValue("as2Version"));
    assertEquals("3", sender.getValue("retryCount"));
    sender.addEntry("invoice.edi");
    sender.addDetail(1, "application/edi-x12", "1.2.840.113549.1.7.1", "ISA");
    // addEntry and addDetail each report a running count to the handler, 1 and then 2.
    assertEquals(List.of("onCount[1]", "onCount[2]"), events);
  }

  @Test
  void engineErrorReachesCallerWrapped() {
    List<String> events = new ArrayList<>();
    ErrorForwarder errors = new ErrorForwarder(recorder(ErrorListener.class, events));
    WrappedException bad = assertThrows(WrappedException.class,
        () -> errors.translate("enabled=maybe"));
    assertEquals(202, bad.getCode());
    assertEquals(201, assertThrows(WrappedException.class,
        () -> errors.translate("nosuch")).getCode());
    // The rejected set left enabled at its default.
    assertEquals("false", errors.translate("enabled"));
    // Both failed calls reached the listener and the successful read added nothing, the first
    // being reported with code 202.
    assertEquals(2, events.size());
    assertTrue(events.get(0).startsWith("logCode[202, "));
  }
}
