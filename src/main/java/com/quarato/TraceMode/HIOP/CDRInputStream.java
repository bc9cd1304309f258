/*
 * Decodes CDR-style binary values from an InputStream, with a switchable byte order and each
 * primitive padded to its natural alignment. Every multi-byte read goes through read(b, len,
 * align), which skips bytes until the running count nrd is a multiple of align and then fills the
 * shared buffer for the typed readers to decode. Opening or unbinding resets nrd and the byte
 * order, so alignment is measured from the start of the current stream.
 */
package com.quarato.TraceMode.HIOP;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final public class CDRInputStream {
    static final int BUFSIZE = 256;
    InputStream in;
    /**
     * Shared scratch space that every multi-byte read overwrites, so a value must be decoded from
     * it before the next read.
     */
    byte[] buffer = new byte[BUFSIZE];
    boolean little_endian;
    /**
     * Bytes consumed since open or unbind, padding included, and the base for alignment.
     */
    int nrd;

    public CDRInputStream() {
        in = null;
        little_endian = false;
        nrd = 0;
    }
    /**
     * The previous stream is not closed, only forgotten, and alignment and big-endian order
     * restart.
     */
    public void open(InputStream in) throws IOException {
        unbind();
        this.in = in;
    }
    public void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
            unbind();
        }
    }
    public void unbind() {
        in = null;
        little_endian = false;
        nrd = 0;
    }
    public boolean getByteOrder() {
        return little_endian;
    }
    public void setByteOrder(boolean little_endian) {
        this.little_endian = little_endian;
    }
    /**
     * align must be a power of two for the mask to work. Example: nrd=5 and align=4 give pad=1, so
     * 3 bytes are skipped and nrd becomes 8 before the value is read. Data lands at b[0..len), and
     * a short stream ends in EOFException, not a partial result.
     */
    public void read(byte b[], int len, int align) throws IOException {
        int pad = nrd & (align-1);
        if (pad != 0) {
            int n = align-pad;
            while (n > 0) {
                // skip may move fewer bytes than asked, so it loops, and no progress counts as end
                // of stream.
                pad = (int)in.skip(n);
                if (pad <= 0) {
                    throw new EOFException();
                }
                n -= pad;
                nrd += pad;
            }
        }
        int n = 0;
        // Loops because InputStream.read may return fewer bytes than requested.
        while (n < len) {
            pad = in.read(b, n, len-n);
            if (pad <= 0) {
                throw new EOFException();
            }
            n += pad;
            nrd += pad;
        }
    }
    /**
     * Reads zero bytes with alignment n, so it consumes only the padding up to the next multiple
     * of n: nrd=5 and n=8 skip 3 bytes.
     */
    public void skip(int n) throws IOException {
        read(buffer, 0, n);
    }
    public byte readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        nrd += 1;
        return (byte)b;
    }
    public int readUnsignedByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        nrd += 1;
        return b;
    }
    public short readShort() throws IOException {
        return (short)readUnsignedShort();
    }
    public char readChar() throws IOException {
        return (char)readUnsignedByte();
    }
    public char readWChar() throws IOException {
        return (char)readUnsignedShort();
    }
    /**
     * Two bytes aligned to 2. Example: bytes 12 34 give 0x1234 in big-endian order and 0x3412 in
     * little-endian order.
     */
    public int readUnsignedShort() throws IOException {
        read(buffer, 2, 2);
        int b1 = buffer[0] & 0xff;
        int b2 = buffer[1] & 0xff;
        int res = little_endian
               ? (b2 << 8) + b1
               : (b1 << 8) + b2;
        return res;
    }
    public int readInt() throws IOException {
        read(buffer, 4, 4);
        int b1 = buffer[0] & 0xff;
        int b2 = buffer[1] & 0xff;
        int b3 = buffer[2] & 0xff;
        int b4 = buffer[3] & 0xff;
        // Addition binds tighter than shift, so each step is (acc + next) << 8 and the value is
        // built one byte at a time.
        int res = little_endian
               ? (((b4 << 8) + b3 << 8) + b2 << 8) + b1
               : (((b1 << 8) + b2 << 8) + b3 << 8) + b4;
        return res;
    }
    public long readUnsignedInt() throws IOException {
        read(buffer, 4, 4);
        int b1 = buffer[0] & 0xff;
        int b2 = buffer[1] & 0xff;
        int b3 = buffer[2] & 0xff;
        int b4 = buffer[3] & 0xff;
        // The long cast keeps bit 31 from becoming a sign, so 0xFFFFFFFF reads as 4294967295.
        long res = little_endian
               ? ((((long)b4 << 8) + b3 << 8) + b2 << 8) + b1
               : ((((long)b1 << 8) + b2 << 8) + b3 << 8) + b4;
        return res;
    }
    public long readLong() throws IOException {
        read(buffer, 8, 8);
        int b1 = buffer[0] & 0xff;
        int b2 = buffer[1] & 0xff;
        int b3 = buffer[2] & 0xff;
        int b4 = buffer[3] & 0xff;
        int b5 = buffer[4] & 0xff;
        int b6 = buffer[5] & 0xff;
        int b7 = buffer[6] & 0xff;
        int b8 = buffer[7] & 0xff;
        long res = little_endian
               ? ((((((((long)b8 << 8) + b7 << 8) + b6 << 8) + b5 << 8) + b4 << 8) + b3 << 8) + b2 << 8) + b1
               : ((((((((long)b1 << 8) + b2 << 8) + b3 << 8) + b4 << 8) + b5 << 8) + b6 << 8) + b7 << 8) + b8;
        return res;
    }
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }
    /**
     * The count includes the terminating NUL, so 6 means five characters plus one zero byte. A
     * count of 0 returns an empty string without reading a terminator, and a negative count
     * throws.
     */
    public String readString() throws IOException {
        int len = readInt();
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (--len < 0) {
            return "";
        }
        StringBuilder chars = new StringBuilder(Math.min(len, BUFSIZE));
        int n = 0;
        for (int offs = 0; offs < len; offs += n) {
            n = BUFSIZE;
            if (n > len-offs) {
                n = len-offs;
            }
            // Chunks of up to BUFSIZE bytes are read unaligned, and each byte is widened as an
            // unsigned value to one char.
            read(buffer, n, 1);
            for (int j = 0; j < n; j++) {
                chars.append((char)(buffer[j] & 0xff));
            }
        }
        // Consumes the terminator without checking its value.
        read(buffer, 1, 1);
        return chars.toString();
    }
    static final int WBUFSIZE = BUFSIZE / 2;
    public String readWString() throws IOException {
        int len = readInt();
        // Unlike readString, this rejects 0, so an empty wide string must arrive as count 1, which
        // is just the two-byte terminator.
        if (len < 1) {
            throw new IndexOutOfBoundsException();
        }
        --len;
        StringBuilder chars = new StringBuilder(Math.min(len, WBUFSIZE));
        int n = 0;
        int ch1, ch2;
        for (int offs = 0; offs < len; offs += n) {
            n = WBUFSIZE;
            if (n > len-offs) {
                n = len-offs;
            }
            // Each chunk is aligned to 2 and decoded in the current byte order.
            read(buffer, n*2, 2);
            int j;
            if (little_endian) {
                for (j = 0; j < n; j++) {
                    ch1 = buffer[j*2] & 0xff;
                    ch2 = buffer[j*2+1] & 0xff;
                    chars.append((char)((ch2 << 8) + ch1));
                }
            } else {
                for (j = 0; j < n; j++) {
                    ch1 = buffer[j*2] & 0xff;
                    ch2 = buffer[j*2+1] & 0xff;
                    chars.append((char)((ch1 << 8) + ch2));
                }
            }
        }
        read(buffer, 2, 2);
        return chars.toString();
    }
    public byte[] readOctets() throws IOException {
        int len = readInt();
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(len, BUFSIZE));
        int n = 0;
        for (int offs = 0; offs < len; offs += n) {
            n = BUFSIZE;
            if (n > len-offs) {
                n = len-offs;
            }
            read(buffer, n, 1);
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
    /**
     * Any nonzero byte selects little-endian for all following reads.
     */
    public boolean readByteOrderMark() throws IOException {
        little_endian = readUnsignedByte() != 0;
        return little_endian;
    }
}
