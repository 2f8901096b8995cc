package DorleLia;

/**
 * Task that encrypts the data source and writes the result to the
 * output.
 */
final class EncryptOutputTask extends OutputTask
{
	private final PayloadSource source;
	
	/**
	 * Constructor.
	 *
	 * @param ectx Execution context.
	 * @param source Data to encrypt.
	 */
	public EncryptOutputTask(ExecutionContext ectx, PayloadSource source)
	{
		super(ectx);
		this.source = source;
	}
	
	@Override
	public void execute() throws RuntimeException
	{
		// Starts empty, so encrypted is assigned before any use. A failed encrypt throws before anything
		// is written.
		byte[] encrypted = new byte[0];
		try
		{
			/* Encrypt. */
			encrypted = OutputEncryptor.encrypt(context.getRandom(), source, false, context.getEncryptionKey(), context.getEncryptionOptions());
		}
		catch (Exception ex)
		{
			// Every exception from encrypt is rethrown unchecked, with a described message and the
			// original cause kept.
			throw new RuntimeException(EngineException.describe(ex), ex);
		}
		/* Send encrypted data to output stream. */
		context.getOutput().write(encrypted, 0, encrypted.length);
	}
	
	@Override
	public long getSize()
	{
		// Reports the size of the unencrypted source, not of the encrypted bytes.
		return source.getSize();
	}
}
