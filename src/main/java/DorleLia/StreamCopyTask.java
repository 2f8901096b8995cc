package DorleLia;

/**
 * Task that copies its first input stream to its first output stream.
 */
class StreamCopyTask extends PipelineTask
{
	/**
	 * Constructor. 
	 */
	public StreamCopyTask()
	{
		super(0L);
	}
	
	@Override
	public void execute() throws EngineException
	{
		TaskInputStream in = getInput(0);
		TaskOutputStream out = getOutput(0);

		byte[] buffer = new byte[4096];
		int n;
		// Copies in 4096-byte chunks and stops at the first read that returns 0 or less.
		while ((n = in.read(buffer, 0, buffer.length)) > 0)
			out.write(buffer, 0, n);
	}
}
