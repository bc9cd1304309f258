package com.quarato.TraceMode.HIOP;

import java.io.IOException;

/**
 * This class repesents standard exception raised by servant's side.
 */

public class SystemException
        extends ServerException
{
    /**
     * These values index completionStatusText; keep both in the same order.
     */
    public static final int COMPLETED_YES   = 0;
    public static final int COMPLETED_NO  = 1;
    public static final int COMPLETED_MAYBE = 2;

    static                      String[]        completionStatusText =
    {
        "YES",
        "NO" ,
        "MAYBE"
    };

    int                         minorCode;
    /**
     *  returns status of the command completion. Completion status is standard
     *  CORBA attribute of any application-level object. It shows to client status
     *  of method invocation.
    */
    public final int getCompletionStatus ()
    {
        return                          completionStatus;
    }

    int                         completionStatus;

    public void read (CDRInputStream in)
            throws IOException
    {
        // Wire order: minor code first, then completion status.
        minorCode = in.readInt ();
        completionStatus = in.readInt ();
    }

    public final int getMinorCode ()
    {
        return                          minorCode;
    }

    /**
     * Values outside 0 to 2 give "UNKNOWN" instead of an exception.
     */
    public static final String getCompletionStatusText (int status)
    {
        if (status>=0 && status<completionStatusText.length)
        {
            return                  completionStatusText [status];
        }

        return                      "UNKNOWN";
    }

    public String getMessage ()
    {
        // A status read from the server that is out of range shows as "UNKNOWN".
        return                      getID () + ", completed:" + getCompletionStatusText (completionStatus);
    }
}
