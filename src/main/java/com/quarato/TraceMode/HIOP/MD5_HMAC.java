/*
 * Computes HMAC-MD5. open builds the inner and outer padded keys and starts the inner hash, update
 * feeds data into it, and close hashes the outer pad followed by the inner digest, so the calls
 * must come in that order.
 */
package com.quarato.TraceMode.HIOP;

/** HMAC-MD5 as in RFC 2104. */

public final class MD5_HMAC
{
    private static final int BLOCK = 64;

    private final byte[] k_opad = new byte [BLOCK];
    private MD5          inner;
    private byte[]       result;

    /** starts a calculation keyed with key. */
    public void open (byte[] key)
    {
        // Keys longer than 64 bytes are replaced by their 16-byte MD5; shorter keys are filled out
        // with zero bytes in the loop below.
        if (key.length > BLOCK)
        {
            MD5 md5 = new MD5 ();
            md5.update (key);
            md5.finish ();
            key = md5.getDigest ();
        }
        byte[] k_ipad = new byte [BLOCK];
        for (int i = 0; i < BLOCK; i++)
        {
            byte k = i < key.length ? key[i] : 0;
            k_ipad[i] = (byte)(k ^ 0x36);
            k_opad[i] = (byte)(k ^ 0x5c);
        }
        inner = new MD5 ();
        inner.update (k_ipad);
        // getHMAC returns null from here until close.
        result = null;
    }

    public void update (byte[] data, int off, int len)
    {
        inner.update (data, off, len);
    }

    public void update (int b)
    {
        // Only the low 8 bits of b are hashed.
        inner.update (new byte[] { (byte) b });
    }

    /** ends the calculation; getHMAC() gives its result, as often as asked. */
    public void close ()
    {
        inner.finish ();
        MD5 outer = new MD5 ();
        outer.update (k_opad);
        outer.update (inner.getDigest ());
        outer.finish ();
        result = outer.getDigest ();
    }

    public byte[] getHMAC ()
    {
        return result;
    }
}
