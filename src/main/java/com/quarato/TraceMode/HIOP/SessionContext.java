/*
 * Holds four integers that are read from and written to a CDR stream in a fixed order; a zero
 * issueHi marks the context invalid, and clear resets all four values so isValid reports false.
 */
package com.quarato.TraceMode.HIOP;

import java.io.IOException;

/**
 * Session identifier to authenticate objects.
 */

public final class SessionContext
{
    public int        issueHi;
    public int        issueLo;
    public int        seqNo;
    public int        sessionID;

    public boolean isValid ()
    {
        if (issueHi==0)
        {
            return                  false;
        }

        return                      true;
    }

    /**
     * All four values are read into locals first, so an IOException partway through leaves the
     * fields unchanged.
     */
    public synchronized void read (CDRInputStream in)
            throws IOException
    {
        int         ih;
        int         il;
        int         sq;
        int         sid;

        ih = in.readInt ();
        il = in.readInt ();
        sq = in.readInt ();
        sid = in.readInt ();

        issueHi   = ih;
        issueLo   = il;
        seqNo     = sq;
        sessionID = sid;
    }

    public synchronized void update ()
    {
        // Advances the sequence number that the next write sends.
        ++seqNo;
    }

    public synchronized void write (CDROutputStream out)
            throws IOException
    {
        out.writeInt (issueHi);
        out.writeInt (issueLo);
        out.writeInt (seqNo);
        out.writeInt (sessionID);
    }

    public synchronized void clear ()
    {
        issueHi = 0;
        issueLo = 0;
        seqNo = 0;
        sessionID = 0;
    }
}
