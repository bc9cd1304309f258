/*
 * Wraps the JDK's MD5 MessageDigest: callers feed bytes with update, call finish, then read the
 * 16-byte result with getDigest.
 */
package com.quarato.TraceMode.HIOP;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 message digest, on the JDK's MessageDigest. */

public final class MD5
{
    public static final int DIGEST_LENGTH = 16;

    private final MessageDigest md;
    private byte[] digest;

    public MD5 ()
    {
        try
        {
            md = MessageDigest.getInstance ("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new Error (e.toString ());
        }
    }

    public void update (byte[] data)
    {
        md.update (data);
    }

    public void update (byte[] data, int off, int len)
    {
        md.update (data, off, len);
    }

    /** ends the calculation; getDigest() gives its result. */
    public void finish ()
    {
        // MessageDigest.digest also resets the digest, so updates after finish start a new
        // calculation; before the first finish, getDigest returns null.
        digest = md.digest ();
    }

    public byte[] getDigest ()
    {
        return digest;
    }
}
