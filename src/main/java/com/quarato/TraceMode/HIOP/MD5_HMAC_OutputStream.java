package com.quarato.TraceMode.HIOP;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The class calculates HMAC-MD5 value of data written. OutputStream implementation. */

public class MD5_HMAC_OutputStream
        extends FilterOutputStream
{
        /**
         * Only the digest is computed here; the data itself always passes through to out.
         */
        protected
    MD5_HMAC                    hmac    =   null;
    /**
     shuts down HMAC-MD5 calculations.
    */
    public void close ()
    {
        hmac.close ();
    }

    /**
     starts HMAC-MD5, using specified key.
    */
    public void open (byte[] key)
    {
        hmac.open (key);
    }


    public void unbind ()
    {
        out = null;
    }

    /**
     obtain the HMAC-MD5 value of all data written, once
     close() has ended the calculation (null before).
    */
    public byte[] getHMAC ()
    {
        return hmac.getHMAC ();
    }

    public MD5_HMAC_OutputStream   (OutputStream out)
    {
        super (out);
        hmac = new MD5_HMAC ();
    }

    public void bind   (OutputStream out)
    {
        this.out = out;
    }

    public void write (byte [] b)
            throws IOException
    {
        hmac.update (b, 0, b.length);
        out.write   (b);
    }

    public void write (byte [] b, int off, int len)
            throws IOException
    {
        hmac.update (b, off, len);
        out.write   (b, off, len);
    }

    public void write (int b)
            throws IOException
    {
        hmac.update (b);
        out.write   (b);
    }
}
