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
}
