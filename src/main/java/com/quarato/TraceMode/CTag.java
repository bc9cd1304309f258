/*
 * Tracks one channel/attribute pair (RtmAttrDesc) with a current and a previous RtmDataValue. New
 * readings arrive through AssignVal or the setters. CheckInput then tells whether the current
 * value is usable and sets is_changed by comparing it with the previous one. PushValue copies
 * current into previous, so the next check compares against it; this means the order is assign,
 * check, push. Getters pick current or previous through bCur.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

import java.util.Date;

public class CTag {
    RtmDataValue rtm_val = new RtmDataValue();
    RtmDataValue prev_rtm_val = new RtmDataValue();
    RtmAttrDesc rtm_attr = null;
    
    /**
     * True only until the first CheckInput, which always recomputes it.
     */
    public boolean is_changed = true;
    
    public Date m_tstamp;
    public long m_id;
    
    public int GetChanId() {
        return rtm_attr.index;
    }
    
    public int GetAttrId() {
        return rtm_attr.attr;
    }
    
    /**
     * A change in quality alone counts as a change. With a good float previously 1.5, a current
     * 1.5 gives false and 2.0 gives true. The method returns false for a bad quality, an unknown
     * type, or a time value missing on either side. In those cases is_changed holds only the
     * quality comparison.
     */
    public boolean CheckInput() {
    	is_changed = (prev_rtm_val.quality != rtm_val.quality);
    	
        if (rtm_val.quality == RtmDataValue.QUALITY_GOOD) {
            switch(rtm_val.type) {
            	case RtmDataValue.TYPE_FLOAT:
            		is_changed = (prev_rtm_val.f_value != rtm_val.f_value) || is_changed;
            		return true;
            	case RtmDataValue.TYPE_INT:
            		is_changed = (prev_rtm_val.i_value != rtm_val.i_value) || is_changed;
            		return true;
            	case RtmDataValue.TYPE_TIME:
            		if (prev_rtm_val.t_value == null || rtm_val.t_value == null) return false;
            	
            		is_changed = (prev_rtm_val.t_value.sec != rtm_val.t_value.sec ||
            				prev_rtm_val.t_value.usec != rtm_val.t_value.usec) || is_changed;
            		return true;
            	default:
            		return false;
            }
        }else {
        	return false;
         }
    }

    /**
     * Tags match on channel index and attribute id; their values are not compared.
     */
    public boolean IsEqual(CTag _tag) {
        if (_tag == null) return false;
        
        return rtm_attr.index == _tag.rtm_attr.index && 
                rtm_attr.attr == _tag.rtm_attr.attr;
    }
    
    public CTag(int chan, int a) {
        rtm_attr = new RtmAttrDesc(chan, a);
    }
    
    public String getString() {
        // A timestamp attribute formats its integer value as a time, and 0 gives an empty string.
        if(rtm_attr.attr == Utils.RT_A_TIMESTAMP) {
            if (rtm_val.i_value != 0)
                return Utils.TimeToString(rtm_val.i_value, 0, Utils.TIME);
            else
                return "";
        }else {
            return rtm_val.getString();
        }
    }
    
    public void setString(String _s) {
    	// Only float and integer values are parsed from the text; other types leave the value
    	// unchanged.
    	switch (rtm_val.type) {
	    	case RtmDataValue.TYPE_FLOAT:
	    		rtm_val.setFloat(Utils.StrToFloat(_s));
	    		break;
	    	case RtmDataValue.TYPE_INT:
	    		rtm_val.setInteger(Utils.StrToInt(_s));
	    		break;
	    	default:
	    		break;
    	}
    }
    
    public void PushValue() {
    	// Values of other qualities are not copied, so the previous value stays at the last good
    	// reading.
    	if (rtm_val.quality == RtmDataValue.QUALITY_GOOD) {
	    	prev_rtm_val.type = rtm_val.type;
	    	
	    	switch(rtm_val.type) {
	    	case RtmDataValue.TYPE_FLOAT:
	    		prev_rtm_val.f_value = rtm_val.f_value;
	    		break;
	    	case RtmDataValue.TYPE_INT:
	    		prev_rtm_val.i_value = rtm_val.i_value;
	    		break;
	    	case RtmDataValue.TYPE_TIME:
	    		if (prev_rtm_val.t_value == null) prev_rtm_val.t_value = new RtmTimeStamp();
	    		prev_rtm_val.t_value.sec = rtm_val.t_value.sec;
	    		prev_rtm_val.t_value.usec = rtm_val.t_value.usec;
	    		break;
	    	default:
	    		break;
	    	}
	    	prev_rtm_val.quality = rtm_val.quality;
    	}	
    }
    
    public float getFloat(boolean bCur) {
    	if (bCur) return rtm_val.getFloat();
    	else return prev_rtm_val.getFloat();
    }

    public void setFloat(float _v) {
    	rtm_val.setFloat(_v);
    }
    
    public String getStringHex() {
    	if (rtm_val.type == RtmDataValue.TYPE_INT) {
	    	// The value 255 gives "0xff"; non-integer types return null.
	    	String str = Integer.toString(rtm_val.i_value, 16);
	    	return new StringBuffer("0x").append(str).toString();
    	}
    	
    	return null;
    }
    
    public int getInteger(boolean bCur) {
    	if (bCur) return rtm_val.getInteger();
    	else return prev_rtm_val.getInteger();
    }

    public void setInteger(int _v) {
    	rtm_val.setInteger(_v);
    }

    public boolean IsFloat() {
    	if (rtm_val.getType() != RtmDataValue.TYPE_FLOAT) return false;
    	return true;
    }
    
    /**
     * Copies the flags, type, quality, integer and float fields from _val; the time field t_value
     * is not touched.
     */
    public void AssignVal(RtmDataValue _val) {
        rtm_val.flags = _val.flags;
        rtm_val.type = _val.type;
        rtm_val.quality = _val.quality;
        rtm_val.i_value = _val.i_value;
        rtm_val.f_value = _val.f_value;
    }
    
}
