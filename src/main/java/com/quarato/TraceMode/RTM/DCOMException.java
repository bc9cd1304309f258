/*
 * A user exception decoded from a server reply. At class load, it registers its class with
 * ExceptionMapper under CORBA_ID. The reply then fills the hresult and text through read().
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.ExceptionMapper;
import com.quarato.TraceMode.HIOP.UserException;

import java.io.IOException;

public class DCOMException extends UserException
{
public static String CORBA_ID = "IDL:quarato.com/TraceMode/DCOM_Exception:1.0";

private int		hresult = 0;
private String		text = "";

static	{
	// A ClassNotFoundException is swallowed, so a failed registration goes unreported.
	registerExceptionClass();
	}

public final String getDescription()
	{ return text; }

public void read( CDRInputStream is )
throws IOException
	{
	hresult = is.readInt();
	text = is.readWString();
	}

public static void registerExceptionClass()
	{
	try {
		ExceptionMapper.register( CORBA_ID, "com.quarato.TraceMode.RTM.DCOMException" );
		}
	catch( ClassNotFoundException exc )
		{}
	}

public String getMessage()
	{
	// For example, hresult 5 gives "DCOM exception 0x5: …", and a negative hresult such as -1
	// prints as ffffffff.
	return "DCOM exception 0x"+Integer.toHexString( hresult )+": "+text;
	}

public final int getHResult()
	{ return hresult; }

}
