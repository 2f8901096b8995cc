package DorleLia;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

public class DateFormatter
{
    private static final DateFormatter INSTANCE = new DateFormatter();

    /** A date, optionally followed by a time (after 'T' or a space) and an offset. */
    private static final DateTimeFormatter DATE_TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE).optionalStart().optionalStart().appendLiteral('T').optionalEnd()
            .optionalStart().appendLiteral(' ').optionalEnd().append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
            .optionalStart().appendOffsetId().optionalEnd().toFormatter();

    public DateFormatter()
    {
    }

    public static DateFormatter getInstance()
    {
        return INSTANCE;
    }

    public Timestamp currentUtcTimestamp()
    {
        return Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC));
    }

    /**
     * Reads date, date-time (an offset is moved to UTC) or time text.
     */
    public LocalDateTime parseDateTime(String text) throws QueryException
    {
        String s = text.trim();
        try {
            TemporalAccessor t = DATE_TIME.parse(s);
            LocalDate date = LocalDate.from(t);
            if (!t.isSupported(ChronoField.NANO_OF_DAY)) {
                return date.atStartOfDay();
            }
            LocalDateTime dateTime = date.atTime(LocalTime.from(t));
            if (t.isSupported(ChronoField.OFFSET_SECONDS)) {
                int offset = t.get(ChronoField.OFFSET_SECONDS);
                dateTime = dateTime.minusSeconds(offset);
            }
            return dateTime;
        } catch (DateTimeParseException e) {
            try {
                return LocalTime.parse(s).atDate(LocalDate.EPOCH);
            } catch (DateTimeParseException e2) {
                throw ErrorFactory.create(0, "Cannot read '{0}' as a date or time.", text);
            }
        }
    }
    private java.time.Instant instant;
    private java.time.ZoneId zone = ZoneOffset.UTC;

    private DateFormatter(java.time.Instant instant, java.time.ZoneId zone)
    {
        this.instant = instant;
        this.zone = zone;
    }

    public static DateFormatter now()
    {
        return new DateFormatter(java.time.Instant.now(), ZoneOffset.UTC);
    }

    public static DateFormatter parse(String text) throws QueryException
    {
        return parse(text, false, true);
    }

    /**
     * Reads a date or date-time (ISO-8601; an offset is honoured). Without an offset the text is
     * local time when local is set, else UTC; the result formats in UTC when utc is set, else in
     * the local zone.
     */
    public static DateFormatter parse(String text, boolean local, boolean utc) throws QueryException
    {
        LocalDateTime dateTime = INSTANCE.parseDateTime(text);
        java.time.ZoneId read = local && !DATE_TIME.parseUnresolved(text.trim(), new java.text.ParsePosition(0)).isSupported(ChronoField.OFFSET_SECONDS) ? java.time.ZoneId.systemDefault() : ZoneOffset.UTC;
        return new DateFormatter(dateTime.atZone(read).toInstant(), utc ? ZoneOffset.UTC : java.time.ZoneId.systemDefault());
    }

    public void addDays(int days)
    {
        instant = instant.plus(days, java.time.temporal.ChronoUnit.DAYS);
    }

    /**
     * Moves the instant on by the given number of milliseconds.
     */
    public void increment(int milliseconds)
    {
        instant = instant.plusMillis(milliseconds);
    }

    /**
     * The instant in a java.text.SimpleDateFormat pattern.
     */
    public String format(String pattern)
    {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.ROOT);
        format.setTimeZone(java.util.TimeZone.getTimeZone(zone));
        return format.format(java.util.Date.from(instant));
    }

    public int compareTo(DateFormatter other)
    {
        return instant.compareTo(other.instant);
    }

    /**
     * Milliseconds since 1970-01-01T00:00Z.
     */
    public long getTime()
    {
        return instant.toEpochMilli();
    }
}
