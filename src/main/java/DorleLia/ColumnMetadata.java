package DorleLia;

public class ColumnMetadata
{
}
