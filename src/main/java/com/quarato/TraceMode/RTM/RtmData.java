/*
 * Declares the data operations a source offers: listing and counting objects by id and flags, and
 * reading or writing batches of values described by parallel arrays, each able to fail with
 * ServerException.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.ServerException;

public interface RtmData {
    public abstract int[] listObjects(int obj_id, int flags)
            throws ServerException;

    public abstract long getObjectCount(int obj_id, int flags)
            throws ServerException;

    public abstract boolean readValues(RtmAttrDesc descs[], RtmDataValue values[], RtmTimeStamp timestamp)
            throws ServerException;

    public abstract boolean writeValues(RtmAttrDesc descs[], RtmDataValue values[], short codes[])
            throws ServerException;
}
