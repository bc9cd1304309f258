/*
 * Client-side calls for administering server objects and sessions. Each method gets a request from
 * ServerObject, turns on encryption, opens a named operation and writes its arguments. It then
 * sends the request and reads the reply. An IOException becomes a CommException, and the request
 * is dismissed in finally on every path, including throws.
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
public class AdminObject extends ServerObject implements WebRTM_Admin
{
/**
 * Sends the root ID, the object type and the object's fields, then refills the same object from
 * the reply. The returned int is the server's status code, and the object is read even when that
 * code is nonzero.
 */
public int createObject( int rootID, int objectType, RtmObjInfo object )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            // Every call in this class enables encryption; the cursor classes never call
            // setEncrypt.
            rq.setEncrypt( true );
            CDROutputStream send = rq.open( "create_object" );
            send.writeInt( rootID );
            send.writeInt( objectType );
            object.write( send );
            CDRInputStream rcv = rq.send();
            int err = rcv.readInt();
            object.read( rcv );
            return err;
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

/**
 * Writes the id count and then each id as a wide string. Only the request's success matters,
 * because the reply body is never read. A null array throws from hioid.length after the request is
 * created, and finally still dismisses it.
 */
public void killSessions( String[] hioid )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            rq.setEncrypt( true );
            CDROutputStream send = rq.open( "kill_sessions" );
            send.writeInt( hioid.length );
            for ( int x = 0; x < hioid.length; x++ )
                send.writeWString( hioid[x] );
            rq.send();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

/**
 * Sends the id as a wide string and returns the server's status int as is; no object is read back.
 */
public int deleteObject( int rootID, int objectType, String id )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            rq.setEncrypt( true );
            CDROutputStream send = rq.open( "delete_object" );
            send.writeInt( rootID );
            send.writeInt( objectType );
            send.writeWString( id );
            CDRInputStream rcv = rq.send();
            return rcv.readInt();
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

/**
 * Unlike the other methods here, the id goes out with writeString, not writeWString.
 */
public RtmObjInfo[] listObjects( int rootID, int objectType, String id )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            rq.setEncrypt( true );
            CDROutputStream send = rq.open( "list_objects" );
            send.writeInt( rootID );
            send.writeInt( objectType );
            // A null id is sent as the empty string, so callers may omit it.
            send.writeString( id == null ? "" : id );
            CDRInputStream rcv = rq.send();
            // the leading status code is skipped
            rcv.readInt();
            // Because the status was discarded, a failing call is visible only through what the
            // array holds.
            return RtmObjInfo.readArray( rcv );
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

/**
 * Same reply shape as createObject: status first, then the object fields, read into the caller's
 * object whatever the status.
 */
public int getObjectInfo( int rootID, int objectType, String id, RtmObjInfo object )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            rq.setEncrypt( true );
            CDROutputStream send = rq.open( "get_object_info" );
            send.writeInt( rootID );
            send.writeInt( objectType );
            send.writeWString( id );
            CDRInputStream rcv = rq.send();
            int err = rcv.readInt();
            object.read( rcv );
            return err;
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

/**
 * Writes the caller's object and overwrites it with the reply, so after return it holds the
 * server's version.
 */
public int changeObject( int rootID, int objectType, RtmObjInfo object )
throws ServerException
    {
    HIOPRequest rq = createRequest();
    try {
            rq.setEncrypt( true );
            CDROutputStream send = rq.open( "change_object" );
            send.writeInt( rootID );
            send.writeInt( objectType );
            object.write( send );
            CDRInputStream rcv = rq.send();
            int err = rcv.readInt();
            object.read( rcv );
            return err;
        }
    catch( IOException exc ) { throw new CommException( exc.getMessage() ); }
    finally { HIOPRequest.dismiss( rq ); }
        }

}
