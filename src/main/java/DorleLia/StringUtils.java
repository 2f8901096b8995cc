package DorleLia;

public class StringUtils
{
}
