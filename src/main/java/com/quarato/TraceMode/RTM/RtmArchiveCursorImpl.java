/*
 * Client stub for an archive cursor. Each method opens the named operation, writes its arguments,
 * sends without encryption and reads any reply. Requests are always dismissed in finally, and
 * IOException becomes CommException.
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
public class RtmArchiveCursorImpl extends ServerObject implements RtmArchiveCursor
{
public void close()
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            rq.open( "close" );
            rq.send();
            // Runs only after send succeeds; if send throws, the object stays bound.
            unbind();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public int read( RtmAttrDesc[] outDesc, RtmDataTime[] outData )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "read" );
            // Only outDesc's capacity is sent; outData's length is never told to the server.
            send.writeInt( outDesc.length );
            CDRInputStream rcv = rq.send();
            int getRec = rcv.readInt();
            for ( int x = 0; x < getRec; x++ )
                {
                if ( outDesc[x] == null )
                    outDesc[x] = new RtmAttrDesc();
                outDesc[x].read( rcv );
                }
            // A second count follows the descriptors, and the data records are read under their
            // own count. The return value is the descriptor count, not the data count.
            int getData = rcv.readInt();
            for ( int x = 0; x < getData; x++ )
                {
                // Null slots are allocated and others overwritten, as in the descriptor loop.
                if ( outData[x] == null )
                    outData[x] = new RtmDataTime();
                outData[x].read( rcv );
                }
            return getRec;
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public void setFilter( int newFilter, RtmAttrDesc[] inDesc )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "set_filter" );
            send.writeInt( newFilter );
            send.writeInt( inDesc.length );
            for ( int x = 0; x < inDesc.length; x++ )
                inDesc[x].write( send );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

public void query( int backward, RtmTimeStamp rstart, RtmTimeStamp rend )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            CDROutputStream send = rq.open( "query" );
            // The order is backward as an int, then start, then end; the server reads them in that
            // order.
            send.writeInt( backward );
            rstart.write( send );
            rend.write( send );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

}
