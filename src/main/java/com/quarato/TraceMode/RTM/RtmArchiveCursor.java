/*
 * Operations of a remote archive cursor. The FILTER_ constants 0 to 3 are the values passed as
 * newFilter to setFilter.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.ServerException;

//  Interface
public interface RtmArchiveCursor
{
int	FILTER_ALL = 0,
	FILTER_SET = 1,
	FILTER_ADD = 2,
	FILTER_DEL = 3;

void close()
throws ServerException;

int read( RtmAttrDesc[] outDesc, RtmDataTime[] outData )
throws ServerException;

void setFilter( int newFilter, RtmAttrDesc[] inDesc )
throws ServerException;

void query( int backward, RtmTimeStamp rstart, RtmTimeStamp rend )
throws ServerException;

}
