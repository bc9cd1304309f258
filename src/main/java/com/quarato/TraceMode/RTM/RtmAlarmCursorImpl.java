/*
 * Client stub for an alarm cursor. Each method opens the operation by name, writes its arguments,
 * sends without encryption and reads any reply. IOException becomes CommException, and the request
 * is dismissed in finally.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;
import com.quarato.TraceMode.HIOP.CommException;
import com.quarato.TraceMode.HIOP.HIOPRequest;
import com.quarato.TraceMode.HIOP.ServerException;
import com.quarato.TraceMode.HIOP.ServerObject;

import java.io.IOException;

// Object implementation
public class RtmAlarmCursorImpl extends ServerObject implements RtmAlarmCursor
{
public void close()
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            // Sends no arguments and ignores any reply body.
            rq.open( "close" );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public int read( RtmAttrList[] attrList )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "read" );
            // Only the array capacity is sent, never its contents, so the server knows how many
            // records fit.
            send.writeInt( attrList.length );
            CDRInputStream rcv = rq.send();
            // The loop relies on the server returning no more than attrList.length records.
            int getRec = rcv.readInt();
            for ( int x = 0; x < getRec; x++ )
                {
                // Null slots get a new list, and existing ones are reused and overwritten. For
                // example, with an array of 10 and a reply count of 3, slots 0 to 2 are filled,
                // slots 3 to 9 keep their old values, and 3 is returned.
                if ( attrList[x] == null )
                    attrList[x] = new RtmAttrList();
                attrList[x].read( rcv );
                }
            return getRec;
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public void setFilter( int cookie, RtmAttrList[] attrList )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "set_filter" );
            send.writeInt( cookie );
            // The count goes first so the server can read exactly that many entries; every element
            // must be non-null.
            send.writeInt( attrList.length );
            for ( int x = 0; x < attrList.length; x++ )
                attrList[x].write( send );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public void moveToTime( RtmTimeStamp aTime )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "move_to_time" );
            aTime.write( send );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public void moveToCookie( int Cookie )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "move_to_cookie" );
            send.writeInt( Cookie );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public int moveByRecord( int numRec )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "move_by_record" );
            send.writeInt( numRec );
            CDRInputStream rcv = rq.send();
            // The server's int reply is returned unchanged.
            return rcv.readInt();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

}
