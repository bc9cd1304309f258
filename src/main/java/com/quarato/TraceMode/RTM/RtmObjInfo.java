/*
 * Describes an object by a string id and an RtmAttrList, carried on CDR streams as the id followed
 * by the list. The array helpers frame several of these as a count followed by each entry, and
 * readArray(in) reads exactly what writeArray produces.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;
import java.util.ArrayList;

public class RtmObjInfo {
    public RtmObjInfo() {
        clear();
    }

    public RtmObjInfo(RtmObjInfo src) {
        clone(src);
    }

    /**
     * attrs.read clears the list first, so attributes from earlier contents do not survive.
     */
    public final void read(CDRInputStream in)
            throws IOException {
        id = in.readWString();
        attrs.read(in);
    }

    public final void write(CDROutputStream out)
            throws IOException {
        out.writeWString(id);
        attrs.write(out);
    }

    public final void clear() {
        id = "";
        attrs = new RtmAttrList();
    }

    public final void clone(RtmObjInfo src) {
        id = new String(src.id);
        // the copy constructor reaches here before attrs exists
        if (attrs == null) {
            attrs = new RtmAttrList();
        }
        attrs.clone(src.attrs);
    }

    /**
     * A negative count is rejected before any element is read; a count of zero gives an empty
     * array.
     */
    public static RtmObjInfo[] readArray(CDRInputStream in)
            throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Invalid read RtmObjInfo array length");
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < len; i++) {
            RtmObjInfo info = new RtmObjInfo();
            info.read(in);
            list.add(info);
        }
        return (RtmObjInfo[]) list.toArray(new RtmObjInfo[list.size()]);
    }

    /**
     * Reads exactly len entries into a[offset] through a[offset + len - 1] with no count prefix,
     * reusing existing objects and creating new ones for null slots.
     */
    public static void readArray(CDRInputStream in, RtmObjInfo a[], int offset, int len)
            throws IOException {
        for (int i = offset; i < len + offset; i++) {
            if (a[i] == null) {
                a[i] = new RtmObjInfo();
            }
            a[i].read(in);
        }

    }

    /**
     * Writes len as the count and then those entries, matching the framing that readArray(in)
     * expects.
     */
    public final void writeArray(CDROutputStream out, RtmObjInfo a[], int offset, int len)
            throws IOException {
        out.writeInt(len);
        for (int i = offset; i < len + offset; i++) {
            a[i].write(out);
        }

    }

    public final void writeArray(CDROutputStream out, RtmObjInfo a[])
            throws IOException {
        writeArray(out, a, 0, a.length);
    }

    public String id;
    public RtmAttrList attrs;
}
