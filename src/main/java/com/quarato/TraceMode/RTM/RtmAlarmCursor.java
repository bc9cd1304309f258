/*
 * Operations of a remote alarm cursor. COOKIE_TOP (0) and COOKIE_BOTTOM (-1) are the named cookie
 * values for setFilter and moveToCookie.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.ServerException;

//  Interface
public interface RtmAlarmCursor
{
int COOKIE_TOP = 0,
    COOKIE_BOTTOM = -1;

void close()
throws ServerException;

int read( RtmAttrList[] attrList )
throws ServerException;

void setFilter( int cookie, RtmAttrList[] attrList )
throws ServerException;

void moveToTime( RtmTimeStamp time )
throws ServerException;

void moveToCookie( int Cookie )
throws ServerException;

int moveByRecord( int numRec )
throws ServerException;

}
