/*
 * Checks the two primitives used to build a request: the MD5-based HMAC for the trailer and
 * Blowfish in CBC mode for the body. The HMAC cases compare digests against fixed expected bytes,
 * and the cipher cases check a round trip, chaining, and the effect of a different starting chain
 * value.
 */
package com.quarato.TraceMode.HIOP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;

/** The request trailer's HMAC-MD5 and the body cipher that HIOPRequest relies on. */
public class DigestCipherTest
{
    static byte[] hex(String s)
    {
        return HexFormat.of().parseHex(s);
    }

    /**
     * Feeds all but the last byte through the array update and the last byte through the
     * single-byte update, so both paths reach the digest. getHMAC is then called twice and must
     * return the same bytes both times.
     */
    static byte[] hmac(byte[] key, byte[] data)
    {
        MD5_HMAC h = new MD5_HMAC();
        h.open(key);
        h.update(data, 0, data.length - 1);
        h.update(data[data.length - 1]);
        h.close();
        byte[] first = h.getHMAC();
        assertArrayEquals(first, h.getHMAC());
        return first;
    }

    @Test
    public void hmacGivesRfc2202Results()
    {
        byte[] k1 = new byte[16];
        Arrays.fill(k1, (byte) 0x0b);
        assertArrayEquals(hex("9294727a3638bb1c13f48ef8158bfc9d"), hmac(k1, "Hi There".getBytes()));
        assertArrayEquals(hex("750c783e6ab0b503eaa86e310a5db738"),
                          hmac("Jefe".getBytes(), "what do ya want for nothing?".getBytes()));
        // An 80-byte key is longer than MD5's 64-byte block, so this case covers the path where
        // the key is hashed first.
        byte[] k6 = new byte[80];
        Arrays.fill(k6, (byte) 0xaa);
        assertArrayEquals(hex("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd"),
                          hmac(k6, "Test Using Larger Than Block-Size Key - Hash Key First".getBytes()));
    }

    @Test
    public void blowfishCbcRoundTripsAndChains()
    {
        Blowfish bf = new Blowfish();
        bf.initKey(hex("0123456789abcdeffedcba9876543210"));
        // The plaintext is 24 bytes, which is three 8-byte blocks, and the first two blocks are
        // identical.
        byte[] plain = "same 8B!same 8B!tail 8B.".getBytes();
        byte[] enc = new byte[plain.length];
        CipherBlock chain = new CipherBlock();
        bf.process(plain, 0, enc, 0, plain.length, true, chain);
        // equal plaintext blocks give different ciphertext blocks once chained
        assertFalse(Arrays.equals(Arrays.copyOfRange(enc, 0, 8), Arrays.copyOfRange(enc, 8, 16)));

        byte[] buf = enc.clone();
        // clear resets the chain to its starting state; decrypting needs the same start value that
        // encrypting used.
        chain.clear();
        bf.process(buf, 0, buf, 0, buf.length, false, chain); // in place, as a reply is decrypted
        assertArrayEquals(plain, buf);

        byte[] other = new byte[plain.length];
        chain.clear();
        // Changing only R in the starting chain value must change the whole ciphertext.
        chain.R = 1;
        bf.process(plain, 0, other, 0, plain.length, true, chain);
        assertFalse(Arrays.equals(enc, other));
    }
}
