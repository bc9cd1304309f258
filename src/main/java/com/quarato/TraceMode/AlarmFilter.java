/*
 * Holds the settings of one alarm filter (name, channel code and message patterns, a time window
 * and a severity range) and, while the filter is switched on, turns them into a named attribute
 * list with makeAttrList. The FILT_USE bit in flags decides whether the list is built at all, and
 * toggleUsed flips that bit.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmAttrList;
import com.quarato.TraceMode.RTM.RtmNamedAttr;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

public class AlarmFilter {
    /**
     * Bit masks meant to be OR-ed together into evf_flags.
     */
    public static int EVF_NONACK     = 0x0001;       // non-acknowledged
    public static int EVF_USETIME0   = 0x0002;       // if time0 field is used
    public static int EVF_USETIME1   = 0x0004;       // if time1 field is used

    /**
     * Bit in flags; while it is clear, makeAttrList returns null instead of a list.
     */
    public static int FILT_USE       = 0x0001;       // if the filter is in use

    public int flags           = 0;
    public int evf_flags       = 0;                  // 'NONACK', 'USETIME0', 'USETIME1'
    public RtmTimeStamp t0     = null;               // lower bound for timestamp
    public RtmTimeStamp t1     = null;               // upper bound for timestamp
    public int low_sev         = 0;                  // symbolic severity levels of range
    public int high_sev        = 0;
    public String name         = null;               // name of alarm filter
    public String name_pattern = null;               // MATCH pattern for channel name
    public String code_pattern = null;               // MATCH pattern for channel code
    public String msg_pattern  = null;               // MATCH pattern for message text

    public final RtmAttrList makeAttrList()
    {
        if ( (flags & FILT_USE) == 0 ) return null;

        // A fresh list is built on every call, so later field changes never alter a list already
        // returned.
        RtmAttrList alist = new RtmAttrList();
        RtmNamedAttr attr = null;

        // Each pattern and time bound is added only when non-null, so an unset criterion is simply
        // absent from the list.
        if ( name_pattern != null )
        {
            attr = new RtmNamedAttr();
            attr.name = "ChanName";
            attr.value.setString(name_pattern);
            alist.put(attr);
        }
        if ( code_pattern != null )
        {
            attr = new RtmNamedAttr();
            attr.name = "ChanCode";
            attr.value.setString(code_pattern);
            alist.put(attr);
        }
        if ( msg_pattern != null )
        {
            attr = new RtmNamedAttr();
            attr.name = "MsgText";
            attr.value.setString(msg_pattern);
            alist.put(attr);
        }
        if ( t0 != null )
        {
            attr = new RtmNamedAttr();
            attr.name = "TimeLo";
            attr.value.setTime(t0);
            alist.put(attr);
        }
        if ( t1 != null )
        {
            attr = new RtmNamedAttr();
            attr.name = "TimeHi";
            attr.value.setTime(t1);
            alist.put(attr);
        }
        // Severity bounds are always added, even when zero, because int fields have no unset
        // state.
        attr = new RtmNamedAttr();
        attr.name = "SevLo";
        attr.value.setInteger(low_sev);
        alist.put(attr);
        attr = new RtmNamedAttr();
        attr.name = "SevHi";
        attr.value.setInteger(high_sev);
        alist.put(attr);

        return alist;
    }

    public final boolean used()
    {
        if ( (flags & FILT_USE) != 0 )
            return true;
        else
            return false;
    }

    /**
     * Only the FILT_USE bit changes, so other bits survive; for example flags 0x0003 becomes
     * 0x0002.
     */
    public final void toggleUsed()
    {
        if ( used() )
            flags &= ~FILT_USE;
        else
            flags |= FILT_USE;
    }
}
