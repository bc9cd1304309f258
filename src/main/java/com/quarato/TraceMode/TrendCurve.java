/*
 * Holds one trend pen: a tag subscription, a ring buffer of samples (floats, or booleans for bit
 * curves) with timestamps, drawing of the samples as a polyline, and lookup of the value at a
 * given time. InitBuf must size the buffers before AddPoint stores anything; OnTagChanged and
 * assignValue feed AddPoint. Draw and GetValForTime walk the buffer from start_p up to next_p.
 * When the trend reads from the archive, the buffer fills once from slot 0 and does not wrap; live
 * data wraps around.
 */
package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataTime;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TrendCurve 
{
	public static final int DRW_FAIL=-1;
	public static final int DRW_OK=0;
	public static final int DRW_NEEDSCROLL=1;

	public static final byte MARK_NONE =0;
	public static final byte MARK_BOX =1;
	public static final byte MARK_CROSS =2;
	public static final byte MARK_PLUS =3;
	public static final byte MARK_CIRC =4;

	/**
	 * Bit flags kept in bInfo.
	 */
	public static final int ISHEX=0x01;
	public static final int ISVISIBLE=0x02;
	public static final int CI_NOINTERPOL=0x04;


	public int m_chan,m_attr; 
	// chan and attr
	public CTag m_tagref=null;
	public CTag m_hi_tagref=null;
	public CTag m_lo_tagref=null;
	public float yMin = 0;
	public float yMax = 100;

	boolean useChanScale;	// page uses current channel scales	
	int    bInfo;
	byte   style;
	byte   width;
	Color  color;
	byte   markType; // mark type
	int iPane;		// pen index

	public String ch_name=null;
	public String attr_name=null;
	public String title =null;

	float [] fbuf=null;
	boolean [] bbuf=null;
	RtmTimeStamp[] tstamp=null;

	RtmTimeStamp last_tst = new RtmTimeStamp(0,0);
	RtmTimeStamp prev_tst = new RtmTimeStamp(0,0);
	
	/**
	 * Ring indices: next_p is the slot written next, last_p the newest written slot, start_p the
	 * oldest slot to read; -1 means nothing has been written yet.
	 */
	public int next_p=0;
	public int last_p=-1;
	public int start_p=-1;

	int n_points;

	public int y_offs=0; // curve offset in Y!
	Trend trend=null;
	
	/**
	 * Fills the timestamp array with fresh stamps. InitBuf blocks on this thread's monitor, which
	 * is notified when the thread terminates.
	 */
	static class InitThread extends Thread
	{

		TrendCurve curve = null;
		public InitThread(TrendCurve cv)
		{
			curve = cv;
		}
		public void run()
		{
			if(curve!=null)
			{
				curve.tstamp = new RtmTimeStamp[curve.n_points];
				for(int i=0;i<curve.n_points;i++)
					curve.tstamp[i] = new RtmTimeStamp();
			}
			
		}

	}
	
	public TrendCurve(Trend trand)
	{
		trend = trand;
		prev_tst.sec =last_tst.sec=0;
		prev_tst.usec=last_tst.usec=0;
	}
	
	
	InitThread initt =null; // fills the timestamp buffer

	public void ConnectTags(ItmTagSet others)
	{
		// Trend is the subscriber, so tag changes reach this curve by way of Trend.
		m_tagref = others.AdviseToTag(m_chan,m_attr,trend);					
		if(useChanScale)
		{
			// channel scale high/low attributes
			m_hi_tagref=others.AdviseToTag(m_chan,26,trend);
			m_lo_tagref=others.AdviseToTag(m_chan,27,trend);		
		}
	}

	public long GetLastSec()
	{
		if(last_p>=0) 
		return tstamp[last_p].sec;
		return -1;
	}

	public boolean AddPoint(RtmTimeStamp ts)
	{
		// Without a buffer, nothing is stored and the caller sees false.
		if(n_points==0) return false;
		if((bInfo&ISHEX)==0)
			fbuf[next_p]=m_tagref.getFloat(true);
		else
		{
			int p = m_tagref.getInteger(true);
			bbuf[next_p]=p!=0;
		}
		
		tstamp[next_p].sec = ts.sec;
		tstamp[next_p].usec= ts.usec;

		// In archive mode the last slot is written, but the indices do not move, so each later
		// point overwrites that slot.
		if(trend.FromArchive() && next_p==(n_points-1))		
		// "last" sample in archive
		return false;

		last_p=next_p;
		next_p++;
		if(next_p==n_points)next_p=0;
		
		start_p=0;
		// A nonzero second in the last slot means the ring has wrapped; start_p then moves one
		// past next_p, so with 4 points, writing slot 3 leaves next_p at 0 and start_p at 1.
		if(tstamp[n_points-1].sec!=0 && !trend.FromArchive())
		{
			start_p=next_p+1;
			if(start_p>=n_points)start_p=0;
		}

		prev_tst.sec=last_tst.sec;
		prev_tst.usec=last_tst.usec;
		last_tst.sec=ts.sec;
		last_tst.usec=ts.usec;

		return true;
	}

	public long GetFirstSec()
	{
		if(start_p>=0)
			return tstamp[start_p].sec;
		return -1;
	}
	
	/**
	 * Returns DRW_FAIL with no samples, and DRW_NEEDSCROLL when a live sample lies past toTime;
	 * otherwise it returns DRW_OK.
	 */
	public synchronized int Draw(Graphics gr, int minDx, long fromTime, long toTime, Rectangle rD, int yLevel, double aScale)
	{
		if(last_p<0)
			return DRW_FAIL;

		gr.setClip(rD.x,rD.y,rD.width,rD.height);
		gr.setColor(color);

		int yDown,yc,xp=0,yp=0,xc;
		int p_start=start_p;
		double ks20=1.0;
		boolean pFirst = true;
		boolean pLastBit=false;

		yDown = rD.y+rD.height;

		// ks20 is pixels per value unit divided by aScale; an empty value range leaves it at 1.0.
		if ((yMax-yMin)!=0)
		ks20 = ((double)(rD.height/(yMax-yMin)))/aScale;

		while(true)
		{				
			if(trend.FromArchive())
			{
				// Archive drawing stops at the end of the array, while live drawing wraps and
				// stops at the write slot.
				if(p_start==n_points) // "added" point in tail of buffer
					return DRW_OK;
			}
			else
			{
				if(p_start==n_points)p_start=0;
				if(p_start==next_p)break;
			}

			if(tstamp[p_start].sec>toTime && !trend.FromArchive())
				return DRW_NEEDSCROLL;

			// Example: fromTime 100, a sample at 102.5 s and sec2pix 10 give x = rD.x + 25.
			xc=rD.x+(int)Math.rint(((double)(tstamp[p_start].sec-fromTime)+tstamp[p_start].usec/1000000.0)*trend.sec2pix);					

			if((bInfo&ISHEX)==0) // normal
			{
				double sft = trend.calcScaledShift(yMax,yMin);
		
				double scY = trend.vert_scale * (yMin+sft); 
				// Y grows upward from the bottom edge of rD.
				yc = yDown-(int)(ks20*(fbuf[p_start]-scY));
			}
			else
				yc = rD.y+yLevel;

			// Samples before fromTime are not drawn; in archive mode the latest such sample
			// becomes the start point, so the line enters from the left, and the -32000 floor
			// bounds its x.
			if((tstamp[p_start].sec<fromTime))
			{		
					if(trend.FromArchive())
					{
						xp= Math.max(xc,-32000);
						yp=yc;
						pFirst = false;
					}
        			if((bInfo&ISHEX)!=0)
        				pLastBit = bbuf[p_start];
			}
			else
			{
			// A sample is drawn only when it is at least minDx right of the left edge and strictly
			// right of the previous one; skipped samples do not update the bit state.
			if((xc-rD.x)>=minDx && xc>xp)
			{
			
    			if(pFirst)
    				pFirst=false;
    			else
    			{
					if((bInfo&CI_NOINTERPOL)==0)
					{
					gr.drawLine(xp,yp,xc,yc);				
					}	
    				else
    				{
						// Without interpolation the value is held level, then steps vertically.
						gr.drawLine(xp,yp,xc,yp);				
						gr.drawLine(xc,yp,xc,yc);				
    				}	
    				// hex curves get a thick line while the bit is set
    				if(((bInfo&ISHEX)!=0) && pLastBit)
					{
						gr.drawLine(xp,yp+1,xc,yc+1);				
						gr.drawLine(xp,yp+2,xc,yc+2);				
						gr.drawLine(xp,yp-1,xc,yc-1);				
						gr.drawLine(xp,yp-2,xc,yc-2);				
					}
				}
			
				if(tstamp[p_start].sec>toTime && trend.FromArchive())
				break; // in "from archive" drawing or "current point"
    			xp=xc;
    			yp=yc;

				if((bInfo&ISHEX)!=0)
					pLastBit = bbuf[p_start];
			}
			}

			p_start++;
		}

		return DRW_OK;
	}

	/**
	 * Walks from the oldest sample to the first one at or after t, returning "???" when none
	 * exists or an exception occurs. t.usec is compared against stored usec times 1000 and added
	 * to t.sec*1000, so here it is read as milliseconds.
	 */
	public String GetValForTime(RtmTimeStamp t){
		float bv1 = 0;
		boolean bb1 = false;
		String bstr=null;
		String result = new String ("???");
		RtmTimeStamp t1;

		try {
		if (start_p<0) return result;
		if ((bInfo & ISHEX) == 0) bv1 = fbuf[start_p];
		else bb1 = bbuf[start_p];
		t1 = tstamp[start_p];

		int p = start_p;

		while (true) {
		if (p==tstamp.length) p=0;
		if (p == next_p) return result;
		if (tstamp[p].sec>t.sec || (tstamp[p].sec==t.sec && tstamp[p].usec >= t.usec*1000) ) {
			break;
			}
		else {
			if ((bInfo & ISHEX) == 0) bv1 = fbuf[p];
			else bb1 = bbuf[p];
			t1 = tstamp[p];
		}
		if (p == n_points) p=0;
		p++;
	}

	if ((bInfo & ISHEX) == 0) {
		// Linear interpolation in milliseconds between the last sample before t and the first one
		// at or after it; for example values 10 and 20 at 1000 and 2000 ms give 15 at 1500 ms.
		if ((bInfo&CI_NOINTERPOL) == 0) {
			double ms1=(double)t1.getTime();
			double ms2=(double)tstamp[p].getTime();
			double ms3=(double)(t.sec*1000L+t.usec);
			if (ms2>ms1) bv1 = (float)(bv1+(((ms3-ms1)/(ms2-ms1))*(fbuf[p]-bv1)));
		}
		bstr=Float.toString(bv1);
	}
	else if (bb1) bstr="true";
	else bstr="false";

	return bstr;
} catch (Exception e) {e.printStackTrace();}

		return result;
}

    /**
     * Accepts only this curve's channel. An exact attribute match stores the value as is.
     * Attribute 0 feeding a pen on attributes 10..25 keeps one bit, so attribute 13 masks with 8.
     * Each accepted value also adds a point.
     */
    public boolean assignValue(RtmAttrDesc orig_aDesc, RtmDataTime dval) 
	{	
    	if(orig_aDesc==null || dval==null) return false;
    	if(m_chan!=orig_aDesc.index) return false;
    	if(m_attr==orig_aDesc.attr)
    	{ 
    		m_tagref.AssignVal(dval.value);
    	}
    	else if((orig_aDesc.attr==0)&&(m_attr>=10)&&(m_attr<=25))
    	{	
    		RtmDataValue val = new RtmDataValue();
    		val.clone(dval.value);
    		int n1=1;
    		n1<<=(m_attr-10);
    		val.i_value = val.i_value&n1;
    		m_tagref.AssignVal(val);
    	}
    	else
    	return false;
    	
    	AddPoint(dval.timestamp);
    	return true;
	}

    // returns 1 if a point was added, 3 if the scale changed
    public int OnTagChanged(CTag tag,RtmTimeStamp rts)
	{
		if(tag.equals(m_tagref))
		{	
			if(AddPoint(rts)) return 1;
		}
		else
		if(useChanScale&&(bInfo&ISHEX)==0)
		{
			float Y1=yMin,Y2=yMax;
			if(tag.equals(m_hi_tagref))
				yMax = tag.getFloat(true);
			else
			if(tag.equals(m_lo_tagref))
				yMin = tag.getFloat(true);

			// Forces a positive range, so a low at or above the high sets the high to low plus
			// 100.
			if(yMin>=yMax) yMax=yMin+100.0F;

			if(Y1!=yMin||Y2!=yMax) return 3; 
		}
       return 0;
	}

	/**
	 * Buffers that already exist are kept, not resized, even though n_points takes the new size.
	 */
	public synchronized boolean InitBuf(int n_pts)
	{
		if(n_pts==0) return false;
		try 
		{
			if((bInfo&ISHEX)==0)
			{
				if(fbuf==null)
					fbuf=new float[n_pts];
				
			}
			else
			{
				if(bbuf==null) bbuf=new boolean[n_pts];
			}

			if(tstamp==null)
			{
			n_points=n_pts;
			initt =new InitThread(this);
			synchronized(initt)
			{
				// Interruption or other failures while waiting are ignored.
				try{initt.start();initt.wait();}catch(Exception e1){}
			}
			}
		} catch(Exception e) {n_points=0;return false;}

		n_points=n_pts;
		return true;
	}
	
	/**
	 * A null old tag matches any channel. With dontUpdateVal, only the ids change and the new CTag
	 * is not subscribed; otherwise the old subscriptions are dropped and ConnectTags subscribes
	 * again.
	 */
	public void ReplaceTag(CTag oldone,CTag newone,ItmTagSet others,boolean dontUpdateVal)
	{
		if(oldone==null||oldone.GetChanId() == m_chan)
		{
			if(dontUpdateVal)
			{
				m_chan = newone.GetChanId();
				m_attr = newone.GetAttrId();
				m_tagref = new CTag(m_chan,m_attr);
			}
			else
			{
				others.UnadviseFromTag(m_tagref,trend);
				if(useChanScale)
				{
				others.UnadviseFromTag(m_hi_tagref,trend);
				others.UnadviseFromTag(m_lo_tagref,trend);
				}
			
				m_chan = newone.GetChanId();
				m_attr = newone.GetAttrId();	
		
				ConnectTags(others);
			}
		}
	}	
}
