package com.quarato.TraceMode.HIOP;

import java.io.UnsupportedEncodingException;

/**
    holds session credentials. It's simple
    structure that keeps username and hash of password.

    Any application over HIOP should use password's hash value instead of
    real password, for additional security.
*/

public final class UserCredentials
{
    String                  userName;
    byte[]                  passDigest;
    /**
     * Keyed with the password digest whenever credentials are set.
     */
    Cipher                  cipher = new Blowfish ();

    public void set (String username, String password)
    {
        try
        {
            MD5                         md5 = new MD5 ();
            // UTF-8 must be supported by every Java platform, so this catch only turns a checked
            // exception into an Error.
            md5.update (password.getBytes ("UTF8"));
            md5.finish ();
            set (username, md5.getDigest ());
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new Error (e.toString ());
        }
    }

    private void set (String username, byte[] passdig)
    {
        // Copies both the name and the digest, so later changes to the caller's array do not
        // affect these credentials.
        userName   = new String (username);
        passDigest = new byte   [passdig.length];
        System.arraycopy (passdig, 0, passDigest, 0, passdig.length);

        if (cipher  != null)
        {
            cipher.initKey (passDigest);
        }
    }

    /**
     *  Create credentials from username and password; only the MD5 hash
     *  of the password is kept.
     */

    public UserCredentials (String usrname, String passwd)
    {
        set (usrname, passwd);
    }

    /**
     * Create copy of UserCredentials.
    */

    public UserCredentials (UserCredentials creds)
    {
        // Copies the stored digest without hashing it again.
        set (creds.userName, creds.passDigest);
    }
}
