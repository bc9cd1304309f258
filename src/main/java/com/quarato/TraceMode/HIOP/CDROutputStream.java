/*
 * Encodes values in big-endian CDR-style form onto a bound OutputStream and pads each multi-byte
 * value to its natural alignment with zero bytes. nwr counts bytes written since bind or unbind
 * and drives align. align zeroes the pad bytes at the front of the shared buffer, so the typed
 * writers place the value right after them and send pad and value in one write.
 */
package com.quarato.TraceMode.HIOP;

import java.io.IOException;
import java.io.OutputStream;

final public class CDROutputStream {
    static final int CHAR_BUFSIZE = 128;
    static final int BYTE_BUFSIZE = 256;
    byte[] buffer;
    char[] strbuf;
    OutputStream out;
    /**
     * Bytes written since bind; alignment is measured from this count, not from the underlying
     * stream's position.
     */
    int nwr;

    public CDROutputStream() {
        buffer = new byte[BYTE_BUFSIZE];
        strbuf = new char[CHAR_BUFSIZE];
        out = null;
        nwr = 0;
    }
    public void bind(OutputStream out) {
        unbind();
        this.out = out;
    }
    public void flush() throws IOException {
        out.flush();
    }
    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
            unbind();
        }
    }
    public void unbind() {
        out = null;
        nwr = 0;
    }
    public void write(byte b[], int offs, int len) throws IOException {
        out.write(b, offs, len);
        nwr += len;
    }
    /**
     * Returns how many zero bytes must come before the next n-aligned value and writes those zeros
     * into buffer[0..pad). n must be a power of two. Example: nwr=6 and n=4 give pad 2.
     */
    int align(int n) {
        int pad = nwr & (n-1);
        if (pad == 0) {
            return 0;
        }
        pad = n - pad;
        for (int i = 0; i < pad; i++) {
            buffer[i] = 0;
        }
        return pad;
    }
    void pad(int n) throws IOException {
        int pad = align(n);
        if (pad != 0) {
            write(buffer, 0, pad);
        }
    }
    public void writeByte(int b) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so writeChar drops the high byte of a
        // char.
        out.write(b);
        nwr += 1;
    }
    public void writeChar(char ch) throws IOException {
        writeByte(ch);
    }
    public void writeWChar(char ch) throws IOException {
        writeShort(ch);
    }
    public void writeShort(int v) throws IOException {
        int pad = align(2);
        buffer[pad++] = (byte)(v >>> 8);
        buffer[pad] = (byte)v;
        write(buffer, 0, pad+1);
    }
    public void writeInt(int v) throws IOException {
        int pad = align(4);
        buffer[pad++] = (byte)(v >>> 24);
        buffer[pad++] = (byte)(v >>> 16);
        buffer[pad++] = (byte)(v >>> 8);
        buffer[pad] = (byte)v;
        // Pad and value go out together: with nwr=6 this writes 2 zeros plus 4 value bytes and
        // leaves nwr at 12.
        write(buffer, 0, pad+1);
    }
    public void writeLong(long v) throws IOException {
        int pad = align(8);
        buffer[pad++] = (byte)(v >>> 56);
        buffer[pad++] = (byte)(v >>> 48);
        buffer[pad++] = (byte)(v >>> 40);
        buffer[pad++] = (byte)(v >>> 32);
        buffer[pad++] = (byte)(v >>> 24);
        buffer[pad++] = (byte)(v >>> 16);
        buffer[pad++] = (byte)(v >>> 8);
        buffer[pad] = (byte)v;
        write(buffer, 0, pad+1);
    }
    public void writeFloat(float f) throws IOException {
        int v = Float.floatToIntBits(f);
        writeInt(v);
    }
    public void writeDouble(double d) throws IOException {
        long v = Double.doubleToLongBits(d);
        writeLong(v);
    }
    /**
     * The count is the length plus one for the NUL, as readString expects. Each char is cut to its
     * low byte and sent unaligned in chunks of 128.
     */
    public void writeString(String s) throws IOException {
        char[] schars = strbuf;
        int len = s.length();
        writeInt(len+1);
        int i = 0;
        int n = 0;
        for (int j = 0; j < len; j += n) {
            n = len - j;
            if (n > schars.length) {
                n = schars.length;
            }
            s.getChars(j, j+n, schars, 0);
            for (i = 0; i < n; i++) {
                buffer[i] = (byte)schars[i];
            }
            write(buffer, 0, n);
        }
        writeByte(0);
    }
    /**
     * Each char becomes two big-endian bytes, written unaligned, so 128 chars fill the 256-byte
     * buffer exactly. The count includes a two-byte zero terminator.
     */
    public void writeWString(String s) throws IOException {
        char[] schars = strbuf;
        int len = s.length();
        writeInt(len+1);
        int i, j, k, ch, n = 0;
        for (j = 0; j < len; j += n) {
            n = len - j;
            if (n > schars.length) {
                n = schars.length;
            }
            s.getChars(j, j+n, schars, 0);
            for (i = 0, k = 0; i < n; i++) {
                ch = (int)schars[i];
                buffer[k++] = (byte)(ch >>> 8);
                buffer[k++] = (byte)ch;
            }
            write(buffer, 0, k);
        }
        writeByte(0);
        writeByte(0);
    }
}
