package DorleLia;

import java.util.Hashtable;
import java.util.List;

/**
 * What an evaluation of a query against the data source found unsupported: per support level, or as
 * one list.
 */
public class EvaluationResult
{
    private final Hashtable<SupportLevel, List<Object>> unsupportedByLevel;
    private final List<Object> unsupported;

    public EvaluationResult(Hashtable<SupportLevel, List<Object>> unsupportedByLevel, List<Object> unsupported)
    {
        this.unsupportedByLevel = unsupportedByLevel;
        this.unsupported = unsupported;
    }

    public Hashtable<SupportLevel, List<Object>> getUnsupportedByLevel()
    {
        return unsupportedByLevel;
    }

    public List<Object> getUnsupported()
    {
        return unsupported;
    }
}
