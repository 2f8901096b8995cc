package DorleLia;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;

/**
 * Encrypts a payload with a JCE cipher.
 */
class OutputEncryptor
{
    /**
     * The initial vector the cipher chose (none for modes without one) followed by the encrypted
     * data, as Base64 text when armored.
     *
     * @param random Source of the initial vector.
     * @param options Cipher transformation, e.g. "AES/CBC/PKCS5Padding".
     */
    public static byte[] encrypt(SecureRandom random, PayloadSource source, boolean armored, Key key, String options) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance(options);
        cipher.init(Cipher.ENCRYPT_MODE, key, random);
        byte[] iv = cipher.getIV() == null ? ByteArrays.EMPTY : cipher.getIV();
        byte[] body = cipher.doFinal(source.getData());
        byte[] encrypted = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(body, 0, encrypted, iv.length, body.length);
        return armored ? Base64.getEncoder().encode(encrypted) : encrypted;
    }
}
