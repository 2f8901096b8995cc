/*
 * Reads one sequence of up to three optional integers in fixed tag order 2, 128, 129 into seconds,
 * millis and micros. Absent ones keep their previous values.
 */
package DorleLia;

class ValueReader
{
	public int seconds = 0;

	public int millis = 0;

	public int micros = 0;

	public void readFrom(Asn1Reader reader)
	{
		reader.beginSequence();

		if ((reader.hasMore()) && (reader.peekTag() == 2))
			seconds = reader.readInt();

		if ((reader.hasMore()) && (reader.peekTag() == 128))
			millis = reader.readInt();

		if ((reader.hasMore()) && (reader.peekTag() == 129))
			micros = reader.readInt();

		reader.endSequence();
	}
}
