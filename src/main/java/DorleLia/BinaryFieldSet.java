/*
 * A field set whose constructor fixes its tag and flags; field 0 holds a long, field 1 a boolean,
 * and field 2 is read back as a SourceType.
 */
package DorleLia;

class BinaryFieldSet extends FieldSet {
    public long readLong() {
        return this.toLong(this.getField(0), 0L);
    }

    public SourceType readSource() {
        return SourceType.fromValue(this.getField(2));
    }

    public void writeLong(long value) {
        this.setField(this.encodeLong(value), 0);
    }

    public void writeBoolean(boolean value) {
        this.setField(this.encodeBoolean(value), 1);
    }

    public BinaryFieldSet() {
        this.setTag(this.encodeTag(22L));
        this.setFlags(192);
    }
}
