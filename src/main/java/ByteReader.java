public final class ByteReader {
	byte[] data;
	int pos;

    public ByteReader(byte[] buffer) {
        this.data = buffer;
        this.pos = 0;
    }

    public final int readByte() {
        return this.data[this.pos++] & 0xFF;
    }

    public final int readInt() {
        return this.readByte() << 24 | this.readByte() << 16 | this.readByte() << 8 | this.readByte();
    }
}
