package com.quarato.TraceMode.HIOP;

import java.io.IOException;

/**
 *  Base class for all exception repported by CORBA DDMP Server. All remote errors are mapped
 *  to <i>ServerException</i>. Application can obtained exact error ID and completion status.
 */

public class ServerException
        extends Exception
{
    /**
     * Error ID from the server; it stays null when the no-argument constructor is used.
     */
    String  id;

    public final String getID () { return id; }
    public final void setID (String ID) { id = ID; }

    public ServerException ()
    {
    }

    public ServerException (String ID)
    {
        setID (ID);
    }

    /**
     * Reads nothing here; subclasses read the fields they carry.
     */
    public void read (CDRInputStream stm)
       throws IOException
    {}

    public String getMessage ()
    {
        return id;
    }
}
