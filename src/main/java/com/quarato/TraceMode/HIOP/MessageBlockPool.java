/*
 * Last-in, first-out stack of spare MessageBlock objects with a fixed capacity; both operations
 * are synchronized because MessageBlock uses one static pool for all callers.
 */
package com.quarato.TraceMode.HIOP;

/**
 * Primitive pool to hold 'MessageBlock' instances; class has default
 * access attributes only.
 */

final class MessageBlockPool
{
    public static int DEFAULT_SIZE     = 64;
    MessageBlock[]     pool;
    int                used;


    public synchronized void dismissBlock (MessageBlock blk)
    {
        // A block dismissed into a full pool is not kept.
        if (used<pool.length)
        {
            pool [used++] = blk;
        }
    }

    public MessageBlockPool (int size)
    {
        pool = new MessageBlock [size];
        used = 0;
    }

    public synchronized MessageBlock createBlock ()
    {
        if (used==0)
        {
            return new MessageBlock (MessageBlock.DEFAULT_SIZE);
        }

        --used;
        MessageBlock blk = pool [used];
        // Nulls the slot so the pool no longer refers to a block it has handed out.
        pool [used] = null;

        return blk;
    }
}
