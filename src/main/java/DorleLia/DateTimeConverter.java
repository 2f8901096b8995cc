/*
 * Maps a value read from a JDBC driver, a java.time object or text onto one LocalDateTime by
 * testing its type in turn. Values that carry an instant or an offset are shifted to UTC,
 * date-only values get midnight, and time-only values get the 1970-01-01 epoch day.
 */
package DorleLia;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Turns SQL date and time values (JDBC types, java.time types, text) into a LocalDateTime.
 */
public class DateTimeConverter
{
    public static LocalDateTime toDateTime(Object value, DateFormatter formatter) throws QueryException
    {
        // java.sql.Timestamp, Date and Time extend java.util.Date, so they must be tested before
        // the Date branch or they would be read as UTC instants.
        if (value instanceof java.sql.Timestamp) {
            return ((java.sql.Timestamp) value).toLocalDateTime();
        }
        if (value instanceof java.sql.Date) {
            return ((java.sql.Date) value).toLocalDate().atStartOfDay();
        }
        if (value instanceof java.sql.Time) {
            return ((java.sql.Time) value).toLocalTime().atDate(LocalDate.EPOCH);
        }
        if (value instanceof Date) {
            return LocalDateTime.ofInstant(((Date) value).toInstant(), ZoneOffset.UTC);
        }
        if (value instanceof LocalDateTime) {
            return (LocalDateTime) value;
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).atStartOfDay();
        }
        if (value instanceof LocalTime) {
            return ((LocalTime) value).atDate(LocalDate.EPOCH);
        }
        // The value is shifted to UTC before the offset is dropped, so 10:00+02:00 gives 08:00.
        if (value instanceof OffsetDateTime) {
            return ((OffsetDateTime) value).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        }
        if (value instanceof ZonedDateTime) {
            return LocalDateTime.ofInstant(((ZonedDateTime) value).toInstant(), ZoneOffset.UTC);
        }
        if (value instanceof Instant) {
            return LocalDateTime.ofInstant((Instant) value, ZoneOffset.UTC);
        }
        if (value instanceof String) {
            return formatter.parseDateTime((String) value);
        }
        // Any other value, null included, fails here with code 0.
        throw ErrorFactory.create(0, "Cannot convert {0} to a date and time.", value);
    }
}
