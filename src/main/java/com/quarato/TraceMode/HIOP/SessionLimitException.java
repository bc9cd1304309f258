/*
 * Server error created with the ID "Session limit exceeded", which getMessage returns.
 */
package com.quarato.TraceMode.HIOP;

public class SessionLimitException
    extends ServerException
{
    public SessionLimitException ()
    {
	super ("Session limit exceeded");
    }
}
