/*
 * Recycles HIOPRequest objects in a last-in, first-out stack of fixed capacity, with both
 * operations synchronized so several threads can share one pool.
 */
package com.quarato.TraceMode.HIOP;

/**
 * Cache for HIOPRequest's.
 * Class has default access attributes only.
 */

final class HIOPRequestPool
{
    public static final int DEFAULT_SIZE = 32;

    HIOPRequest[]           pool;
    int                     used    = 0;

    HIOPRequestPool (int size)
    {
        pool = new HIOPRequest [size];
        used = 0;
    }

    synchronized void dismissRequest (HIOPRequest req)
    {
        // When the stack is full, the returned request is simply not kept.
        if (used<pool.length)
        {
            pool [used++] = req;
        }
    }

    synchronized HIOPRequest createRequest ()
    {
        if (used==0)
        {
            return new HIOPRequest ();
        }

        --used;
        HIOPRequest req = pool [used];
        pool [used] = null;

        return req;
    }
}
