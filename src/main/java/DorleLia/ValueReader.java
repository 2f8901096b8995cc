package DorleLia;

class ValueReader
{
	public int count = 0;

	public int minValue = 0;

	public int maxValue = 0;

	/**
	 * Each field is optional and must come in this order; a missing one keeps its current value.
	 */
	public void readFrom(Asn1Reader reader)
	{
		reader.beginSequence();

		if ((reader.hasMore()) && (reader.peekTag() == 2))
			count = reader.readInt();

		if ((reader.hasMore()) && (reader.peekTag() == 128))
			minValue = reader.readInt();

		if ((reader.hasMore()) && (reader.peekTag() == 129))
			maxValue = reader.readInt();

		reader.endSequence();
	}
}
