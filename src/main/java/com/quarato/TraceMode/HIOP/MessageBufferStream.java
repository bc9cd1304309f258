/*
 * Stores written bytes in a singly linked chain of pooled MessageBlocks running from head to tail,
 * so the stream grows by adding blocks rather than copying into a larger array. Writes fill the
 * tail block and append a new block when it is full, while writeTo and getSize walk the chain from
 * head. encrypt runs a Cipher over the stored bytes in multiples of eight and builds a new chain.
 * It then returns the old blocks to the pool through reset and swaps the new chain in.
 */
package com.quarato.TraceMode.HIOP;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream to use for marshaling of CORBA types.
 * By implementing stream' storage as list of blocks, the
 * class avoids pressure over garbage collector.
 */

public final class MessageBufferStream
    extends OutputStream
{
    MessageBlock    head;
    MessageBlock    tail;

    private static final int   CRYPT_CHUNK       =       8;
    /**
     * Clears the low three bits, which rounds a count down to a multiple of CRYPT_CHUNK; for
     * example, 4093 masked gives 4088.
     */
    private static final int   CRYPT_MASK        =       0xFFFFFFF8;

    public void writeTo (OutputStream out)
        throws IOException
    {
        MessageBlock    blk = head;

        while (blk!=null)
        {
            out.write (blk.data, 0, blk.size);
            blk = blk.next;
        }
    }

    /**
     * Empties the head block and returns every following block to the pool, which leaves the
     * stream as a single empty block.
     */
    public void reset ()
    {
        tail = head;
        MessageBlock next = head.next;
        head.clear ();

        while (next!=null)
        {
            MessageBlock cr = next;
            next = cr.next;
            MessageBlock.dismiss (cr);
        }
    }

    public MessageBufferStream ()
    {
        head = tail = MessageBlock.create ();
    }

    public void write (byte[] b, int off, int len)
    {
        while (len>0)
        {
            int sl = tail.data.length - tail.size;
            if (sl==0)
            {
                MessageBlock next = MessageBlock.create ();
                tail.next = next;
                tail      = next;
                sl        = tail.data.length;
            }
            if (sl>len)
            {
                sl = len;
            }
            System.arraycopy (b, off, tail.data, tail.size, sl);
            tail.size += sl;
            off += sl;
            len -= sl;
        }
    }

    public void write (int b)
    {
        if (tail.size==tail.data.length)
        {
            // Need one more block.
            MessageBlock next = MessageBlock.create ();
            tail.next = next;
            tail      = next;
        }
        tail.data [tail.size++] = (byte) b;
    }

    /**
     Encrypt or decrypt data currently stored in stream.
    */

    public void encrypt (Cipher c, boolean encrypt, CipherBlock blk)
    {
        MessageBlock    res         = MessageBlock.create ();
        MessageBlock    dst         = res;
        MessageBlock    src         = head;
        int             pos         = 0;
        byte[]        left        = new byte [CRYPT_CHUNK];
        int             lp          = 0;

        while (src!=null)
        {
            if (src.size==pos)
            {
                src = src.next;
                pos = 0;
                continue;
            }

            int av = dst.data.length - dst.size;
            // fcl is the free room in the destination rounded down to whole chunks; with 5 bytes
            // free it is 0, so a new block is appended.
            int fcl = av & CRYPT_MASK;
            if (fcl==0)
            {
                MessageBlock next = MessageBlock.create ();
                dst.next = next;
                dst = next;
                continue;
            }

            // Bytes held over in left are completed first from this block, then processed as one
            // chunk once eight have been gathered.
            if (lp!=0)
            {
                int cpy = CRYPT_CHUNK - lp;

                if (cpy>src.size)
                {
                    cpy = src.size;
                }

                System.arraycopy (src.data, pos, left, lp, cpy);
                pos += cpy;
                lp += cpy;

                if (lp==CRYPT_CHUNK)
                {
                    c.process (left, 0, dst.data, dst.size, CRYPT_CHUNK, encrypt, blk);
                    lp = 0;
                    dst.size += CRYPT_CHUNK;
                }

                continue;
            }

            // ed is the count of source bytes left, rounded down to whole chunks and then capped
            // by the destination room; for example, 100 left with fcl 40 gives 96, which is capped
            // to 40.
            int ed = (src.size - pos) & CRYPT_MASK;
            if (ed==0)
            {
                // Fewer than CRYPT_CHUNK bytes are left in this block: they wait in left for the
                // next block's bytes.
                lp = src.size - pos;
                System.arraycopy (src.data, pos, left, 0, lp);
                pos = src.size;
                continue;
            }

            if (ed>fcl)
            {
                ed = fcl;
            }

            c.process (src.data, pos, dst.data, dst.size, ed, encrypt, blk);
            pos += ed;
            dst.size += ed;
        }

        // reset runs before head is replaced so that the old chain's following blocks go back to
        // the pool.
        reset ();

        head = res;
        tail = dst;
    }

    public long getSize ()
    {
        MessageBlock    cr      = head;
        long            total   = 0;

        while (cr!=null)
        {
            total += cr.size;
            cr = cr.next;
        }

        return total;
    }
}
