package DorleLia;

/**
 * Replaces a FROM source by an equivalent one the engine evaluates better.
 */
public interface SourceRewriter
{
    boolean canRewrite(RecordSource source, RecordSource other);

    RecordSource rewrite(RecordSource source, RecordSource other);
}
