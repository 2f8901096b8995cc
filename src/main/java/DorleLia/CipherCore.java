package DorleLia;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144): key schedule and the rounds of one 8-byte block, in place. The round
 * functions f1, f2 and f3 and the S-boxes are BouncyCastle's.
 */
class CipherCore extends CAST5Engine
{
    private static final CipherCore ENGINE = new CipherCore();

    /**
     * Fills the 16 masking keys and the 16 rotation keys from a key of 5 to 16 bytes and returns
     * the round count: 12 for keys of up to 80 bits, else 16.
     */
    static int setupKey(byte[] key, int[] maskingKeys, byte[] rotationKeys)
    {
        CipherCore schedule = new CipherCore();
        schedule.setKey(key);
        for (int i = 0; i < 16; i++)
        {
            maskingKeys[i] = schedule._Km[i + 1];
            rotationKeys[i] = (byte)(schedule._Kr[i + 1] & 0x1f);
        }
        return key.length <= 10 ? 12 : 16;
    }

    static void forward(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
    {
        transform(block, maskingKeys, rotationKeys, rounds, false);
    }

    static void inverse(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
    {
        transform(block, maskingKeys, rotationKeys, rounds, true);
    }

    /**
     * The Feistel network: the inverse runs the same rounds with the keys in reverse order.
     */
    private static void transform(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds, boolean inverse)
    {
        int left = ENGINE.BytesTo32bits(block, 0);
        int right = ENGINE.BytesTo32bits(block, 4);
        for (int step = 0; step < rounds; step++)
        {
            int i = inverse ? rounds - 1 - step : step;
            int next = left ^ ENGINE.round(i, right, maskingKeys[i], rotationKeys[i]);
            left = right;
            right = next;
        }
        ENGINE.Bits32ToBytes(right, block, 0);
        ENGINE.Bits32ToBytes(left, block, 4);
    }

    /**
     * Round i (from 0) uses f1, f2 and f3 in turn.
     */
    private int round(int i, int data, int maskingKey, byte rotationKey)
    {
        switch (i % 3)
        {
            case 0: return F1(data, maskingKey, rotationKey);
            case 1: return F2(data, maskingKey, rotationKey);
            default: return F3(data, maskingKey, rotationKey);
        }
    }
}
