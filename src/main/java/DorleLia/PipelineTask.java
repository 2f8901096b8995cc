package DorleLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Step of a data pipeline with numbered input and output streams.
 */
abstract class PipelineTask
{
    private final long size;
    private final Map<Integer, TaskInputStream> inputs = new HashMap<>();
    private final Map<Integer, TaskOutputStream> outputs = new HashMap<>();

    /**
     * @param size Size of the data the task produces, 0 when unknown.
     */
    protected PipelineTask(long size)
    {
        this.size = size;
    }

    public abstract void execute();

    public long getSize()
    {
        return size;
    }

    public TaskInputStream getInput(int index)
    {
        return inputs.get(index);
    }

    public TaskOutputStream getOutput(int index)
    {
        return outputs.get(index);
    }

    public void setInput(int index, TaskInputStream input)
    {
        inputs.put(index, input);
    }

    public void setOutput(int index, TaskOutputStream output)
    {
        outputs.put(index, output);
    }
}
