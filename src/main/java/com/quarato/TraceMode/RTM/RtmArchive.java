/*
 * Archive access: reads values at a time for given attribute descriptors, writes values, opens an
 * RtmArchiveCursor, and fills two timestamps with the archive's time range.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.ServerException;

//  Interface
public interface RtmArchive
{
boolean readArchiveAt( int arch_id, RtmAttrDesc[] Attrs, RtmTimeStamp endTime, RtmTimeStamp time, RtmDataTime[] results )
throws ServerException;

boolean writeArchive( int arch_id, RtmAttrDesc[] Attrs, RtmDataTime[] results )
throws ServerException;

RtmArchiveCursor openArchiveCursor()
throws ServerException;

boolean getArchiveTime( RtmTimeStamp stime, RtmTimeStamp etime )
throws ServerException;

}
