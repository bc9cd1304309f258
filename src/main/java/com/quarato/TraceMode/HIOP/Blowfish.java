/*
 * Encrypts or decrypts whole 8-byte blocks in CBC mode. initKey builds one JDK ECB encryptor and
 * one ECB decryptor from the same key, so it must run before process. process XORs each block with
 * the chain value held by the caller's CipherBlock, which carries the last ciphertext block from
 * one call to the next.
 */
package com.quarato.TraceMode.HIOP;

import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in CBC mode over 8-byte blocks, chaining through a CipherBlock; the block cipher
 * itself is the JDK's.
 */

public final class Blowfish implements Cipher
{
    private javax.crypto.Cipher enc;
    private javax.crypto.Cipher dec;

    public void initKey (byte[] key)
    {
        try
        {
            SecretKeySpec spec = new SecretKeySpec (key, "Blowfish");
            enc = javax.crypto.Cipher.getInstance ("Blowfish/ECB/NoPadding");
            enc.init (javax.crypto.Cipher.ENCRYPT_MODE, spec);
            dec = javax.crypto.Cipher.getInstance ("Blowfish/ECB/NoPadding");
            dec.init (javax.crypto.Cipher.DECRYPT_MODE, spec);
        }
        catch (java.security.GeneralSecurityException e)
        {
            // Any provider or key failure, such as a key length the provider rejects, surfaces as
            // an Error that carries only the exception's text.
            throw new Error (e.toString ());
        }
    }

    /** processes len bytes (whole blocks) from inbuf to outbuf; returns the count processed. */
    public int process (byte[] inbuf, int off, byte[] outbuf, int out_off,
                        int len, boolean encrypt, CipherBlock cbc_chain)
    {
        byte[] blk   = new byte [8];
        byte[] chain = new byte [8];
        // Only whole blocks are handled: a len of 20 gives n of 16, and the last 4 bytes are not
        // read, not written and not counted in the return value.
        int    n     = len & ~7;
        try
        {
            for (int i = 0; i < n; i += 8)
            {
                // The chain is copied out before setBytes replaces it, so each XOR uses the
                // previous block's ciphertext.
                cbc_chain.getBytes (chain, 0);
                if (encrypt)
                {
                    for (int j = 0; j < 8; j++)
                        blk[j] = (byte)(inbuf[off + i + j] ^ chain[j]);
                    enc.doFinal (blk, 0, 8, outbuf, out_off + i);
                    cbc_chain.setBytes (outbuf, out_off + i);
                }
                else
                {
                    // When decrypting, the next chain value is the incoming ciphertext, not the
                    // plaintext made from it.
                    cbc_chain.setBytes (inbuf, off + i);
                    dec.doFinal (inbuf, off + i, 8, blk, 0);
                    for (int j = 0; j < 8; j++)
                        outbuf[out_off + i + j] = (byte)(blk[j] ^ chain[j]);
                }
            }
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new Error (e.toString ());
        }
        return n;
    }
}
