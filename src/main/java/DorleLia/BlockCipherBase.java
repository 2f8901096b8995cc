package DorleLia;

import java.util.Arrays;

/**
 * Block cipher chaining around a subclass's processBlock(), which transforms the field block in
 * place in the direction that mode gives. Modes: 1 ECB encrypt, 2 CBC encrypt, 3 ECB decrypt,
 * 4 CBC decrypt. Each call starts the chain again from the initial vector; the data must be a
 * whole number of blocks (no padding).
 */
abstract class BlockCipherBase
{
    protected int mode;
    protected byte[] block;
    protected boolean keyReady;
    protected boolean cipherReady;
    private final byte[] initialVector;
    private final boolean chained;

    /**
     * @param iv Initial vector for CBC (null: zeros).
     * @param blockSize Block size in bytes.
     * @param ivLength Length of the initial vector in bytes.
     * @param t Chaining: 2 CBC, otherwise ECB.
     * @param kl Key length and nr round count: the subclass schedules its key itself.
     */
    BlockCipherBase(byte[] iv, int blockSize, int ivLength, int t, int kl, int nr)
    {
        block = new byte[blockSize];
        initialVector = iv == null ? new byte[ivLength] : Arrays.copyOf(iv, ivLength);
        chained = t == 2;
    }

    protected abstract void processBlock() throws Exception;

    public byte[] encrypt(byte[] data)
    {
        mode = chained ? 2 : 1;
        return process(data);
    }

    public byte[] decrypt(byte[] data)
    {
        mode = chained ? 4 : 3;
        return process(data);
    }

    private byte[] process(byte[] data)
    {
        if (!keyReady || !cipherReady)
            throw new EngineException(0, "The cipher has no key.");
        if (data.length % block.length != 0)
            throw new EngineException(202, "The data length " + data.length + " is not a multiple of " + block.length + ".");

        byte[] previous = initialVector.clone();
        byte[] result = new byte[data.length];
        try
        {
            for (int offset = 0; offset < data.length; offset += block.length)
            {
                System.arraycopy(data, offset, block, 0, block.length);
                if (mode == 2)
                    xor(block, previous);
                processBlock();
                if (mode == 4)
                {
                    xor(block, previous);
                    System.arraycopy(data, offset, previous, 0, block.length);
                }
                else if (mode == 2)
                    System.arraycopy(block, 0, previous, 0, block.length);
                System.arraycopy(block, 0, result, offset, block.length);
            }
        }
        catch (Exception ex)
        {
            throw new EngineException(0, "Failed to process the block: " + EngineException.describe(ex));
        }
        return result;
    }

    private static void xor(byte[] target, byte[] mask)
    {
        for (int i = 0; i < target.length; i++)
            target[i] ^= mask[i];
    }
}
