/*
 * Carries state shared by pipeline tasks: the encryption settings, which setEncryption sets
 * together, and the output stream the tasks write to. Each getter returns null until its setter
 * has run.
 */
package DorleLia;

import java.security.Key;
import java.security.SecureRandom;

public class ExecutionContext
{
    private SecureRandom random;
    private Key encryptionKey;
    private String encryptionOptions;
    private TaskOutputStream output;

    /**
     * Encryption settings of the pipeline tasks: the random source, the key and the cipher
     * transformation (e.g. "AES/CBC/PKCS5Padding").
     */
    public void setEncryption(SecureRandom random, Key encryptionKey, String encryptionOptions)
    {
        // Setting all three fields at once keeps the key, the random source and the cipher options
        // from the same call.
        this.random = random;
        this.encryptionKey = encryptionKey;
        this.encryptionOptions = encryptionOptions;
    }

    public SecureRandom getRandom()
    {
        return random;
    }

    public Key getEncryptionKey()
    {
        return encryptionKey;
    }

    public String getEncryptionOptions()
    {
        return encryptionOptions;
    }

    public TaskOutputStream getOutput()
    {
        return output;
    }

    public void setOutput(TaskOutputStream output)
    {
        this.output = output;
    }
}
