package DorleLia;

public class DateFormatter
{
}
