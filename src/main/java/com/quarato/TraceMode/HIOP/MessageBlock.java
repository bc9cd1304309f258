/*
 * A chained block holding a byte array, the count of bytes used in it and a link to the next
 * block; create and dismiss take blocks from and return them to one shared static pool.
 */
package com.quarato.TraceMode.HIOP;

/**
 * Structure to hold data. Class has default access attributes only.
 */

final class MessageBlock
{
    public static int DEFAULT_SIZE     =   4096;

    public MessageBlock next;
    public byte[]     data;
    public int        size;

    static MessageBlockPool pool = new MessageBlockPool (MessageBlockPool.DEFAULT_SIZE);

    MessageBlock (int size)
    {
        data = new byte [DEFAULT_SIZE];
        next = null;
        this.size = 0;
    }

    public static MessageBlock create ()
    {
        return pool.createBlock ();
    }

    public void clear ()
    {
        next = null;
        size = 0;
    }

    public static void dismiss (MessageBlock blk)
    {
        blk.clear ();
        pool.dismissBlock (blk);
    }
}
