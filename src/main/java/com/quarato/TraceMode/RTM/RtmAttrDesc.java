/*
 * A pair of ints, an index and an attribute id. It goes over the wire as two ints, index first.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;
import java.io.Serializable;

//  Implementation
public class RtmAttrDesc implements Serializable
{
public int		index;
public int		attr;

public RtmAttrDesc()
    { index = 0; attr = 0; }

public RtmAttrDesc( int index, int attr )
    { this.index = index; this.attr = attr; }

/**
 * Package-private; read and write must keep the same field order, or every later value in the
 * stream shifts.
 */
final void read( CDRInputStream is )
throws IOException
    {
    index = is.readInt();
    attr = is.readInt();
    }

final void write( CDROutputStream os )
throws IOException
    {
    os.writeInt( index );
    os.writeInt( attr );
    }

}
