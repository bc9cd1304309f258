/*
 * Holds named attributes in a Hashtable keyed by each attribute's name, so putting a second
 * attribute with the same name replaces the first. read and write move the list over CDR streams
 * as a count followed by that many attributes. clone and the copy constructor deep-copy every
 * entry from another list.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class RtmAttrList {
    public final RtmNamedAttr get(String s) {
        Object obj = table.get(s);
        if (obj == null) {
            return null;
        } else {
            return (RtmNamedAttr) obj;
        }
    }

    public final void remove(String s) {
        table.remove(s);
    }

    /**
     * Unlike get, a missing name yields a fresh empty attribute that is not stored, so changes
     * made to it never reach the list.
     */
    public final RtmNamedAttr getAlways(String s) {
        Object obj = table.get(s);
        if (obj == null) {
            return new RtmNamedAttr();
        } else {
            return (RtmNamedAttr) obj;
        }
    }

    public RtmAttrList() {
        table = new Hashtable();
        clear();
    }

    public RtmAttrList(RtmAttrList src) {
        table = new Hashtable();
        clone(src);
    }

    public final void put(RtmNamedAttr nattr) {
        table.put(nattr.name, nattr);
    }

    /**
     * Clears first, so afterwards the list holds only what was read; a count of zero or below
     * leaves it empty.
     */
    public final synchronized void read(CDRInputStream in) throws IOException {
        int i = 0;
        clear();
        for (i = in.readInt(); i > 0; i--) {
            RtmNamedAttr nattr = new RtmNamedAttr();
            nattr.read(in);
            table.put(nattr.name, nattr);
        }

    }

    public final Enumeration elements() {
        return table.elements();
    }

    public final int size() {
        return table.size();
    }

    /**
     * Entries go out in Hashtable enumeration order, which need not match the order they were read
     * in.
     */
    public final synchronized void write(CDROutputStream out) throws IOException {
        int l = table.size();
        out.writeInt(l);
        for (Enumeration e = table.elements(); l > 0; l--) {
            RtmNamedAttr nattr = (RtmNamedAttr) e.nextElement();
            nattr.write(out);
        }

    }

    public final void clear() {
        table.clear();
    }

    /**
     * Each entry is copied through the RtmNamedAttr copy constructor, so later edits to either
     * list do not affect the other.
     */
    public final void clone(RtmAttrList src) {
        table.clear();
        for (Enumeration e = src.elements(); e.hasMoreElements(); )
            put(new RtmNamedAttr((RtmNamedAttr) e.nextElement()));
    }

    protected Hashtable table;
}
