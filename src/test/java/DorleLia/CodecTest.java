/*
 * Checks the codec pieces one at a time and with fresh objects in each test, so only the constant
 * arrays are shared. DeflateCodec output is compared byte for byte and then inflated back with a
 * raw java.util.zip.Inflater. CipherStream is checked against fixed block vectors and against a
 * BouncyCastle CAST5 CBC cipher. StreamCopyTask is checked copying between wrapped in-memory
 * streams. EncryptOutputTask is checked by decrypting its sink with the JDK's own AES cipher.
 */
package DorleLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.zip.Inflater;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CodecTest
{
    private static final byte[] HELLO = "Hello".getBytes(StandardCharsets.US_ASCII);
    /**
     * Sixteen bytes; the short-key tests take the first 10 and first 5 of these.
     */
    private static final byte[] KEY = hex("0123456712345678234567893456789A");
    private static final byte[] PLAIN = hex("0123456789ABCDEF");

    private static byte[] hex(String text)
    {
        // HexFormat.parseHex throws IllegalArgumentException on an odd length or a non-hex
        // character, so a mistyped vector fails the test at class initialisation.
        return HexFormat.of().parseHex(text.toLowerCase());
    }

    // RFC 7692 7.2.3.1, compressed, sent and inflated back
    @Test
    void deflateHello() throws Exception
    {
        // Passing false as the last argument leaves the stream open, so the same codec could go on
        // compressing; normalizeTrailer then trims the tail before the bytes are compared.
        byte[] sent = DeflateCodec.normalizeTrailer(new DeflateCodec().compress(HELLO, 0, HELLO.length, false));
        assertArrayEquals(hex("f248cdc9c90700"), sent);

        // Passing true asks for raw deflate data with no zlib header or checksum, which is the
        // form the codec produces here.
        Inflater inflater = new Inflater(true);
        // deflateTrailerEdges shows normalizeTrailer strips a trailing 00 00 FF FF, so it is put
        // back here for the inflater to find the end of the flushed block.
        inflater.setInput(DeflateCodec.appendSyncMarker(sent));
        // Larger than the five expected bytes, so a short or long result shows up in the count
        // instead of overflowing.
        byte[] plain = new byte[16];
        assertEquals(5, inflater.inflate(plain));
        assertArrayEquals(HELLO, Arrays.copyOf(plain, HELLO.length));
    }

    // RFC 7692 7.2.3.4: the final block keeps its end and gets one 00 byte
    @Test
    void deflateFinalChunkThenSpent()
    {
        DeflateCodec codec = new DeflateCodec();
        assertArrayEquals(hex("f348cdc9c9070000"), DeflateCodec.normalizeTrailer(codec.compress(HELLO, 0, HELLO.length, true)));
        // Once a chunk has been compressed with true, the codec refuses further input with an
        // EngineException.
        assertThrows(EngineException.class, () -> codec.compress(HELLO, 0, HELLO.length, false));
    }

    // RFC 7692 7.2.3.2: the second message reuses the first one's window; 7.2.3.6: an empty one
    // between them is sent as 00, and one inflater reads all three
    @Test
    void deflateSharedWindow() throws Exception
    {
        DeflateCodec codec = new DeflateCodec();
        byte[] first = DeflateCodec.normalizeTrailer(codec.compress(HELLO, 0, HELLO.length, false));
        // A zero-length range still goes through the codec, and after trimming leaves the single
        // 00 checked below.
        byte[] empty = DeflateCodec.normalizeTrailer(codec.compress(HELLO, 0, 0, false));
        byte[] second = DeflateCodec.normalizeTrailer(codec.compress(HELLO, 0, HELLO.length, false));
        assertArrayEquals(hex("00"), empty);
        assertArrayEquals(hex("f200110000"), second);

        Inflater inflater = new Inflater(true);
        byte[] plain = new byte[16];
        // One inflater serves all three messages, so the second can only decode if the window from
        // the first is still there.
        for (byte[] sent : new byte[][] { first, empty, second })
        {
            inflater.setInput(DeflateCodec.appendSyncMarker(sent));
            // Each inflate writes from index 0 of plain, so the check after the loop proves the
            // second message decoded to the same five bytes.
            assertEquals(sent == empty ? 0 : 5, inflater.inflate(plain));
        }
        assertArrayEquals(HELLO, Arrays.copyOf(plain, HELLO.length));
    }

    @Test
    void deflateTrailerEdges()
    {
        byte[] marked = hex("0a0000ffff");
        // An input that already ends in the marker comes back as the very same array, not a copy.
        assertSame(marked, DeflateCodec.appendSyncMarker(marked));
        assertArrayEquals(hex("0a"), DeflateCodec.normalizeTrailer(marked));
    }

    // RFC 2144 B.1 with the 128-bit key
    @Test
    void castKnownAnswer128()
    {
        // This case and the short-key cases pass a null IV and 1 in the third argument, and the
        // last two arguments give the key length in bits and the round count.
        CipherStream cipher = new CipherStream(KEY, null, 1, 128, 16);
        byte[] encrypted = cipher.encrypt(PLAIN);
        assertArrayEquals(hex("238B4FE5847E44B2"), encrypted);
        assertArrayEquals(PLAIN, cipher.decrypt(encrypted));
    }

    // shorter keys run 12 rounds
    @Test
    void castKnownAnswerShortKeys()
    {
        // Ten bytes give 80 bits; the expected values below are for 12 rounds, not the 16 used
        // with the full key.
        CipherStream key80 = new CipherStream(Arrays.copyOf(KEY, 10), null, 1, 80, 12);
        assertArrayEquals(hex("EB6A711A2C02271B"), key80.encrypt(PLAIN));
        CipherStream key40 = new CipherStream(Arrays.copyOf(KEY, 5), null, 1, 40, 12);
        assertArrayEquals(hex("7AC816D16E9B302E"), key40.encrypt(PLAIN));
        assertArrayEquals(PLAIN, key40.decrypt(hex("7AC816D16E9B302E")));
    }

    // CBC (mode 4 decrypts) chains the blocks as BouncyCastle's CAST5 CBC does
    @Test
    void castChainedBlocks() throws Exception
    {
        byte[] iv = hex("1122334455667788");
        byte[] plain = hex("0123456789ABCDEF0123456789ABCDEF");
        // Two 8-byte blocks, so the second block's output depends on the first and shows whether
        // the chaining matches.
        CipherStream cipher = new CipherStream(KEY, iv, 2, 128, 16);
        byte[] encrypted = cipher.encrypt(plain);

        // NoPadding keeps the reference output at 16 bytes, the same length CipherStream returns
        // for two whole blocks.
        Cipher reference = Cipher.getInstance("CAST5/CBC/NoPadding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "CAST5"), new IvParameterSpec(iv));
        assertArrayEquals(reference.doFinal(plain), encrypted);
        assertArrayEquals(plain, cipher.decrypt(encrypted));
    }

    @Test
    void castRejectsPartialBlock()
    {
        // Five bytes are not a whole 8-byte CAST5 block, which is reported as code 202.
        EngineException ex = assertThrows(EngineException.class, () -> new CipherStream(KEY, null, 1, 128, 16).encrypt(new byte[5]));
        assertEquals(202, ex.getCode());
    }

    // copy input 0 to output 0, past one 4096-byte chunk
    @Test
    void streamCopy()
    {
        // 10000 bytes is two full 4096-byte chunks plus 1808, so the last read is a partial one.
        byte[] data = new byte[10000];
        new SecureRandom().nextBytes(data);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        StreamCopyTask task = new StreamCopyTask();
        task.setInput(0, new TaskInputStream(new ByteArrayInputStream(data)));
        task.setOutput(0, new TaskOutputStream(sink));
        task.execute();
        assertArrayEquals(data, sink.toByteArray());
    }

    // encrypted output decrypts back to the source
    @Test
    void encryptOutput() throws Exception
    {
        SecretKeySpec key = new SecretKeySpec(hex("00CF3BA3E3CC6CC2887CA4115725F521"), "AES");
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        ExecutionContext context = new ExecutionContext();
        context.setEncryption(new SecureRandom(), key, "AES/CBC/PKCS5Padding");
        context.setOutput(new TaskOutputStream(sink));
        EncryptOutputTask task = new EncryptOutputTask(context, new PayloadSource(HELLO));
        task.execute();
        // The size reported is the five plaintext bytes, not the length of what was written.
        assertEquals(5, task.getSize());

        byte[] written = sink.toByteArray();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The sink holds a 16-byte IV first and the ciphertext after it, so the IV is read from
        // the front and skipped for decryption.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(written, 0, 16));
        assertArrayEquals(HELLO, cipher.doFinal(written, 16, written.length - 16));
    }

    @Test
    void encryptFailureKeepsCause()
    {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        ExecutionContext context = new ExecutionContext();
        // An unknown transformation name makes the cipher lookup fail when the task runs.
        context.setEncryption(new SecureRandom(), new SecretKeySpec(new byte[16], "AES"), "NoSuchCipher");
        context.setOutput(new TaskOutputStream(sink));
        RuntimeException ex = assertThrows(RuntimeException.class, () -> new EncryptOutputTask(context, new PayloadSource(HELLO)).execute());
        // The task's exception carries its cause's message as its own, and the empty sink shows
        // nothing, not even an IV, was written before the failure.
        assertEquals(ex.getCause().getMessage(), ex.getMessage());
        assertEquals(0, sink.size());
    }
}
