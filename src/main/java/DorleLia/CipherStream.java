/*
 * Block cipher that derives masking and rotation key arrays and a round count from the key once in
 * the constructor, then applies CipherCore's forward or inverse transform to the base class's
 * current block according to the mode.
 */
package DorleLia;

class CipherStream extends BlockCipherBase {
  private int[] maskingKeys = new int[16];
  private byte[] rotationKeys = new byte[16];
  private int rounds = 16;

  CipherStream(byte[] k, byte[] b, int t, int kl, int nr) {
    super(b, 8, 8, t, kl, nr);

    rounds = CipherCore.setupKey(k, maskingKeys, rotationKeys);
    keyReady = true;
    cipherReady = true;
  }

  @Override
  protected void processBlock() throws Exception {
    // modes 3 and 4 run the inverse transform
    if ((mode != 4) && (mode != 3)) {
      CipherCore.forward(block, maskingKeys, rotationKeys, rounds);
    } else {
      CipherCore.inverse(block, maskingKeys, rotationKeys, rounds);
    }
  }
}
