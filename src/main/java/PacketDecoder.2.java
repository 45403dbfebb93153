import java.util.Vector;

public final class PacketDecoder {
	public static int counter = 0;
	private byte[] buffer;
	private short writePos = 0;
	public static Vector messageQueue = new Vector();
	
	private byte[] inBuffer = null;
    private int readPos = 0;
	
	// Little-endian 16-bit read.
	private short readShort2() {
        short value = (short)(0xff & inBuffer[readPos] | (0xff & inBuffer[readPos + 1]) << 8);
        readPos += 2;
        return value;
    }

    // Little-endian 32-bit read.
    private int readInt() {
        final int value = 0xff & inBuffer[readPos] | (0xff & inBuffer[readPos + 1]) << 8 | (0xff & inBuffer[readPos + 2]) << 16 | (0xff & inBuffer[readPos + 3]) << 24;
        readPos += 4;
        return value;
    }

	// Low word first, then high word.
	private long readLong() {
        return ((long) readUnsignedInt() & 0xffffffffL) | ((long) readUnsignedInt() & 0xffffffffL) << 32;
	}

    private long readUnsignedInt() {
        final long value = (long)(0xffL & (long)inBuffer[readPos]) | (long)(0xffL & (long)inBuffer[readPos + 1]) << 8 | (long)(0xffL & (long)inBuffer[readPos + 2]) << 16 | (long)(0xffL & (long)inBuffer[readPos + 3]) << 24;
        readPos += 4;
        return value;
    }
	
	private void readBytes(byte[] dest, int destOffset, int length) {
        System.arraycopy(inBuffer, readPos, dest, 0, length);
        readPos += length;
	}

    // Always advances by a single byte.
    private void skipByte(int numBytes) {
        readPos++;
    }
    
    private String readUtf() {
        int len = readInt();
        if (len < 1 || len >= 4096) {
            return "";
        } else {
            final byte[] bytes = new byte[len];
            System.arraycopy(inBuffer, readPos, bytes, 0, len);
            readPos += len;
            return Utils.toText(bytes, "UTF-8");
        }
    }

    private String readUtfShortLength() {
        int len = readShortLength();
        if (len < 1 || len >= 4096) {
            return "";
        }
        final byte[] bytes2 = new byte[len];
        System.arraycopy(inBuffer, readPos, bytes2, 0, len);
        readPos += len;
        return Utils.toText(bytes2, "UTF-8");
    }

    private String readUtfUnchecked() {
        int nByte = readUncheckedLength();
        if (nByte >= 1) {
            final byte[] bytes = new byte[nByte];
            System.arraycopy(inBuffer, readPos, bytes, 0, nByte);
            readPos += nByte;
            return Utils.toText(bytes, "UTF-8");
        }
        return "";
    }
    private String readStringRange(final int startOffset, final int length) {
        if (length <= 0) {
            return "";
        } else {
            final byte[] buf = new byte[length];
            System.arraycopy(inBuffer, readPos, buf, startOffset, length);
            readPos += length;
            return Utils.toText(buf, "UTF-8");
        }
    }

    // Reads a zero-terminated name stored in a fixed 33-byte field.
    private String readFixedName(final int limit, final int defaultValult) {
        int len = 0;
        final int savedPos = readPos;
        for (int i = 0; i < 33 && inBuffer[readPos + i] != 0; i++) {
            ++len;
        }

        final String name = readStringRange(0, len);
        readPos = savedPos + 33;
        return name;
    }

    final void writeByte(final byte b) {
        buffer[writePos++] = b;
    }

    private void writeShort(final short i) {
        buffer[writePos++] = (byte) i;
        buffer[writePos++] = (byte) (i >> 8);
    }

    final void writeUnsignedShort(final int i) {
        buffer[writePos++] = (byte) i;
        buffer[writePos++] = (byte) (i >> 8);
    }

    private void writeInt(final int i) {
        buffer[writePos++] = (byte) i;
        buffer[writePos++] = (byte) (i >>> 8);
        buffer[writePos++] = (byte) (i >>> 16);
        buffer[writePos++] = (byte) (i >>> 24);
    }

    private void writeBytes(final byte[] data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            buffer[writePos + i] = data[i];
        }
        writePos += data.length;
    }

    private void writeUtf(final String str) {
        byte[] bytes;
        if ((bytes = Utils.toBytes(str, "UTF-8")) == null) {
            writeInt(0);
            return;
        }
        writeByte((byte)bytes.length);
        writeBytes(bytes);
    }
	
    // Resets the output buffer and writes the two header shorts.
    private void writeHeader(final int id, final short a) {
        writePos = 0;
        writeShort((short)id);
        writeShort(a);
    }
	
    private void writeDefaultHeader(final short a) {
        this.writeHeader(0, a);
    }
}
