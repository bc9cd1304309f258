/*
 * Holds a time as whole seconds plus microseconds, converts it to and from milliseconds and Date,
 * and is serialized as two CDR ints, sec then usec. A sec of zero marks an unset stamp and -1
 * marks an infinite one.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;
import java.util.Date;

public class RtmTimeStamp {

    public int sec, usec;

    public RtmTimeStamp() {
        clear();
    }

    public RtmTimeStamp(RtmTimeStamp timeStamp) {
        setTime(timeStamp);
    }

    public RtmTimeStamp(long ms) {
        setTime(ms);
    }

    public RtmTimeStamp(int sec, int usec) {
        setTime(sec, usec);
    }

    public final boolean isValid() {
        return (sec != 0);
    }

    public final boolean isInfinite() {
        return (sec == -1);
    }

    public final Date getDate() {
        return new Date(getTime());
    }

    public final String toString() {
        return getDate().toString();
    }

    public final void setTime(long ms) {
        // Example: 1500 ms gives sec 1 and usec 500000; -1000 ms gives sec -1, which isInfinite
        // then reports as infinite.
        sec = (int) (ms / 1000);
        usec = (int) (ms % 1000) * 1000;
    }

    public final void setTime(int sec, int usec) {
        this.sec = sec;
        this.usec = usec;
    }

    public final void setTime(RtmTimeStamp timeStamp) {
        sec = timeStamp.sec;
        usec = timeStamp.usec;
    }

    public final long getTime() {
        // 1000L makes the product long so large sec values cannot overflow; usec is cut to whole
        // milliseconds, so 500999 adds 500.
        long ms = sec * 1000L;
        ms += usec / 1000;
        return ms;
    }

    final void read(CDRInputStream in) throws IOException {
        // The order must match write, sec then usec.
        sec = in.readInt();
        usec = in.readInt();
    }

    final void write(CDROutputStream out) throws IOException {
        out.writeInt(sec);
        out.writeInt(usec);
    }

    public final void clear() {
        sec = 0;
        usec = 0;
    }

    public final void infinite() {
        sec = -1;
        usec = 0;
    }
}
