/*
 * Holds one 8-byte block as two 32-bit halves. setBytes packs eight bytes big-endian, the first
 * four into L and the next four into R, and getBytes unpacks them the same way. clear zeroes both
 * halves, which HIOPRequest does before each encrypt or decrypt pass to reset the chaining state.
 */
package com.quarato.TraceMode.HIOP;

final public class CipherBlock {
    public int L, R;
    public void clear() {
        L = 0;
        R = 0;
    }
    public void setBytes(byte b[], int offs) {
        L = (((int)b[offs++] & 0xff) << 24)
          | (((int)b[offs++] & 0xff) << 16)
          | (((int)b[offs++] & 0xff) <<  8)
          |  ((int)b[offs++] & 0xff);
        R = (((int)b[offs++] & 0xff) << 24)
          | (((int)b[offs++] & 0xff) << 16)
          | (((int)b[offs++] & 0xff) <<  8)
          |  ((int)b[offs  ] & 0xff);
    }
    public void getBytes(byte b[], int offs) {
        b[offs++] = (byte)(L >>> 24);
        b[offs++] = (byte)(L >>> 16);
        b[offs++] = (byte)(L >>>  8);
        b[offs++] = (byte) L;
        b[offs++] = (byte)(R >>> 24);
        b[offs++] = (byte)(R >>> 16);
        b[offs++] = (byte)(R >>>  8);
        b[offs  ] = (byte) R;
    }
}
