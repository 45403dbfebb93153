/**
 * Reads little-endian integers and UTF-8 strings in sequence from a byte array. Each read advances
 * the shared cursor pos by its width, so calls must follow the byte layout exactly. Compact
 * variants widen a signed byte or short to its unsigned value, and getBytesRead and its four
 * aliases report how far pos has moved past the start offset.
 */
final class ByteReader2 {
	private byte[] data;
	private int start;
	int pos;

	ByteReader2(byte[] data, int start) {
		this.data = data;
		this.start = start;
		this.pos = start;
	}

	final byte readByte() {
		byte value = this.data[this.pos];
		this.pos++;
		return value;
	}

	// Negative bytes are mapped to their unsigned value.
	final int readCompactInt() {
		int value;
		// Example: byte -1 becomes -2, XOR 255 gives -255, and negating gives 255; byte -128 ends
		// as 128.
		if((value = this.readByte()) < 0) {
			--value;
			value = 0 - (value ^ 255);
		}

		return value;
	}

	final short readShort() {
		ByteReader2 reader = this;
		// Little-endian: the byte at pos is the low half.
		int value = (this.data[this.pos] & 255) << 0 | (this.data[this.pos + 1] & 255) << 8;
		reader.pos += 2;
		return (short)value;
	}

	// Negative shorts are mapped to their unsigned value.
	final int readCompactShort() {
		int value;
		if((value = this.readShort()) < 0) {
			--value;
			value = 0 - (value ^ '\uffff');
		}

		return value;
	}

	final int readInt() {
		int value = (this.data[this.pos] & 255) << 0 | (this.data[this.pos + 1] & 255) << 8 | (this.data[this.pos + 2] & 255) << 16 | (this.data[this.pos + 3] & 255) << 24;
		this.pos += 4;
		return value;
	}

	// Reads four little-endian bytes, sign-extended to a long.
	final long readLong() {
		long value = (this.data[this.pos] & 255) << 0 | (this.data[this.pos + 1] & 255) << 8 | (this.data[this.pos + 2] & 255) << 16 | (this.data[this.pos + 3] & 255) << 24;
		this.pos += 4;
		return value;
	}

	final String readString(int unused, int length) {
		// Lengths outside 1 to 4095 return an empty string and leave pos where it was.
		if(length >= 1 && length < 4096) {
			byte[] bytes = new byte[length];
			System.arraycopy(this.data, this.pos, bytes, 0, length);
			this.pos += length;
			return Utils.toText(bytes, "UTF-8");
		} else {
			return "";
		}
	}

	final String readPrefixedString() {
		// The length is one unsigned byte, so these strings hold at most 255 bytes.
		return this.readString(0, this.readCompactInt());
	}

	final int getBytesRead() {
		return this.pos - this.start;
	}

	final int getLength() { return getBytesRead(); }

	final int consumed() { return getBytesRead(); }

	final int length() { return getBytesRead(); }

	final int bytesRead() { return getBytesRead(); }
}
