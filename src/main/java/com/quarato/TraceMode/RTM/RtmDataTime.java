/*
 * Pairs an RtmDataValue with an RtmTimeStamp, both created by the constructor so read can fill
 * them in place; read and write handle the value first and the timestamp second, so their orders
 * must match.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;

public class RtmDataTime {
    public RtmDataTime() {
        value = new RtmDataValue();
        timestamp = new RtmTimeStamp();
    }

    final void read(CDRInputStream in)
            throws IOException {
        value.read(in);
        timestamp.read(in);
    }

    final void write(CDROutputStream out)
            throws IOException {
        value.write(out);
        timestamp.write(out);
    }

    public RtmDataValue value;
    public RtmTimeStamp timestamp;
}
