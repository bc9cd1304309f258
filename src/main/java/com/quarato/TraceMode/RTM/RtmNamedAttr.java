/*
 * Pairs a name with an RtmDataValue and carries them over CDR streams as a wide string followed by
 * the value. clear, run by the default constructor, creates value so that read can fill it in
 * place.
 */
package com.quarato.TraceMode.RTM;

import com.quarato.TraceMode.HIOP.CDRInputStream;
import com.quarato.TraceMode.HIOP.CDROutputStream;

import java.io.IOException;

public class RtmNamedAttr {
    public RtmNamedAttr() {
        clear();
    }

    public RtmNamedAttr(RtmNamedAttr src) {
        clone(src);
    }

    public final void read(CDRInputStream in)
            throws IOException {
        name = in.readWString();
        value.read(in);
    }

    public final void write(CDROutputStream out)
            throws IOException {
        out.writeWString(name);
        value.write(out);
    }

    public final void clear() {
        name = "";
        value = new RtmDataValue();
    }

    /**
     * Deep copy: the value goes through the RtmDataValue copy constructor, so the two attributes
     * share no value object.
     */
    public final void clone(RtmNamedAttr src) {
        name = new String(src.name);
        value = new RtmDataValue(src.value);
    }

    public String name;
    public RtmDataValue value;
}
