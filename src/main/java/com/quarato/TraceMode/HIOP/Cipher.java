/*
 * Cipher contract: initKey sets the key, and process encrypts or decrypts len bytes, carrying
 * chaining state in cbc_chain.
 */
package com.quarato.TraceMode.HIOP;

public interface Cipher {
    public void initKey(byte[] key);
    public int process(byte[] inbuf, int off, byte[] outbuf, int out_off,
                       int len, boolean encrypt, CipherBlock cbc_chain);
}
