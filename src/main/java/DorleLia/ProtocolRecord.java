package DorleLia;

class ProtocolRecord {
    public int version = 0;
    public RecordHeader header = new RecordHeader();
    public RecordBody body = new RecordBody();
    /**
     * Starts as an empty array rather than null.
     */
    public byte[] payload = ByteArrays.EMPTY;

    /**
     * Reads fields in a fixed order between beginSequence and endSequence: version, header, body,
     * payload.
     */
    public void readFrom(Asn1Reader reader) {
        reader.beginSequence();
        this.version = reader.readInt();
        this.header.read(reader);
        this.body.read(reader);
        this.payload = reader.readBytes();
        reader.endSequence();
    }
}
