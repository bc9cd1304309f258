package com.quarato.TraceMode;

import com.quarato.TraceMode.RTM.RtmAttr;
import com.quarato.TraceMode.RTM.RtmAttrDesc;
import com.quarato.TraceMode.RTM.RtmDataValue;
import com.quarato.TraceMode.RTM.RtmObject;
import com.quarato.TraceMode.RTM.RtmTimeStamp;

import java.util.Vector;

/**
 * Holds the tags this view reads from the runtime object, and for each tag the list of handlers
 * that want its changes.
 */
public class DataLink implements ItmTagSet
{
	public	RtmObject rtm = null;    			// current project's object;
	public RtmAttrDesc attrs[];			// contains attr id-s ans chan ids
	public RtmDataValue vals[];					// attr values
	short status[];						// read statuses
	ItmApp app = null;
	public int m_cacheSize;

	// container of our tags
	protected Vector m_tags		= new Vector(1,1);		
	/**
	 * Kept index-parallel to m_tags: entry i holds the consumers of tag i, so both must always be
	 * added and removed together.
	 */
	protected Vector m_consumers= new Vector(1,1);	// container of consumers for tags with same id

	public void CheckTags(boolean modified)
	{
		int i;							// working index
		for (i=0; i<m_tags.size(); i++)	// for each tag
		{	// check if we should leave earlier
			// The app run state is checked before every delivery so a stop stops notification
			// straight away.
			if (!app.IsRun()) return;
			CTag ct = (CTag )m_tags.elementAt(i);		// first, take tag from container
			// A tag whose quality is 0 is not passed to its consumers.
			if (ct.rtm_val.quality==0) continue;

			Vector consumers = (Vector )m_consumers.elementAt(i); // take all consumers of the tag
			// now update tag's global data for each consumer
			ItmTagHandler dc = null;
			for (int k=0; k<consumers.size(); k++)
			{
				if (!app.IsRun()) return;
				dc = (ItmTagHandler )consumers.elementAt(k);
				if (modified)
				{
					boolean only_modified = dc.OnlyModifiedTag();
					// Consumers that want only modified tags are told only when the tag changed;
					// all others are always told.
					if ((only_modified && ct.is_changed) || !only_modified)
						dc.OnTagChanged(ct);
				}
				else				// in general, we assign new value and event to the tag here
					dc.OnTagChanged(ct);
				dc = null;
			}

			ct = null;
			consumers = null;
		}
	}

	/**
	 * One tag is kept per (channel, attribute) pair; a consumer is added to it only once, however
	 * many times it advises.
	 */
	public CTag AdviseToTag(int chan_id, int u_sig, ItmTagHandler consumer)
	{
		int p = 0;
		CTag ct = null;
		Vector consumers = null;
		ItmTagHandler cons = null;
		// find tag [if it exists]
		for (p=0; p<m_tags.size(); p++)
		{
			ct = (CTag )m_tags.elementAt(p);
			if (chan_id!=ct.GetChanId() || u_sig!=ct.GetAttrId())
			{
				ct = null;
				continue;
			}
			consumers = (Vector )m_consumers.elementAt(p);
			int i = 0;
			for (i=0; i<consumers.size(); i++) // search through consumers of current tag
			{
				cons = (ItmTagHandler )consumers.elementAt(i);
				if (cons==consumer)		// if this consumer is already added
				{
					cons = null;
					break;
				}
				cons = null;
			}
			if (i==consumers.size())	// if consumer wasn't Vectored
				consumers.addElement(consumer);
			consumers = null;
			return ct;
		}

		// if this tag has a new compound
		consumers = new Vector(1,1);
		consumers.addElement(consumer);

		// add new consumer and new tag
		m_consumers.addElement(consumers);
		ct = new CTag(chan_id, u_sig);
		// m_id is the list position at creation; later removals move tags without updating it.
		ct.m_id = m_tags.size();
		m_tags.addElement(ct);

		return ct;
	}

	// this method is used when some tag was successfully unadviced from data-client and is not needed any longer
	public void UnadviseFromTag(CTag ct, ItmTagHandler consumer)
	{
		if (ct==null) return;
		Vector consumers = null;
		ItmTagHandler cons = null;
			
		// find tag [if it exists]
		int i;
		for (i=0; i<m_tags.size(); i++)
		{
			CTag last_ct = (CTag )m_tags.elementAt(i);
			if (last_ct.GetChanId()!=ct.GetChanId() || ct.GetAttrId()!=last_ct.GetAttrId())
			{
				last_ct = null;
				continue;
			}

			consumers = (Vector )m_consumers.elementAt(i);
			for (int k=0; k<consumers.size(); k++) // search through consumers of current tag
			{
				cons = (ItmTagHandler )consumers.elementAt(k);
				if (cons==consumer)		// if this is the consumer to unadvise
				{
					consumers.removeElementAt(k);	// remove it
					// A tag is dropped together with its last consumer, at the same index in both
					// lists.
					if (consumers.size()==0)		// if there are no more consumers in this compound
					{
						m_tags.removeElementAt(i);	// remove the compound
						m_consumers.removeElementAt(i);
					}
					consumers = null;
					cons = null;
					last_ct = null;
					return;
				}
				cons = null;
			}
			last_ct = null;
		}
		return;
	}

	// current data driver-related info procession
	// queries channel user signature
	public String GetChanUSig(int c_id)
	{
		// These attribute numbers are the runtime's codes for channel and attribute properties.
		return RequestAttrAsStr(c_id, RtmAttr.CHANNEL_USIGNAL);
	}

	// queries channel input (technological)  name
	public String GetChanName(int c_id)
	{
		return RequestAttrAsStr(c_id, RtmAttr.CHANNEL_NAME);
	}

	// queries attr input (technological) name
	public String GetAttrName(int a_id)
	{
		return RequestAttrAsStr(a_id, RtmAttr.ATTR_NAME);
	}

	// queries engineering channel unit
	public String GetChanUnit(int c_id)
	{
		return RequestAttrAsStr(c_id, RtmAttr.CHANNEL_UNITS);
	}

	// queries channel code
	public String GetChanCode(int c_id)
	{
		return RequestAttrAsStr(c_id, RtmAttr.CHANNEL_CODE);
	}

	public void OnThUnadvise(ItmTagHandler ts_unadv)
	{
	}


	// support service queries
	RtmAttrDesc s_attrs[] = null;		// attr id-s ans chan ids
	RtmDataValue s_vals[] = null;				// attr values
	RtmTimeStamp s_tstamp = null;				// time-stamp
	/**
	 * Reuses the shared single-slot s_attrs and s_vals buffers, so calls must not overlap; null
	 * means no app, a read error or a failed read.
	 */
	String RequestAttrAsStr(int b_id, int a_id)
	{
		if (app==null) return null;
		String name = null;
		int c_index = 0;			// working index

		s_attrs[c_index].index = b_id;			// block id
		s_attrs[c_index].attr = a_id;				// attr id
		boolean res = false;
		try
		{
			res = rtm.readValues(s_attrs, s_vals, s_tstamp);
		}
		catch (Exception e) { return null; }
		if (res) name = s_vals[c_index].getString();
		return name;
	}

	public DataLink(RtmObject obj_in, ItmApp app_in)
	{
		app = app_in;
		rtm	= obj_in;

		attrs	= new RtmAttrDesc[1];	// container of our attributes;
		attrs[0] = new RtmAttrDesc();
		vals	= new RtmDataValue[1];					// attr containers
		vals[0]	= new RtmDataValue();
		status	= new short[1];											// read statuses

		// support service queries
		s_attrs = new RtmAttrDesc[1];		// attr id-s ans chan ids
		s_attrs[0] = new RtmAttrDesc();		// attr id-s ans chan ids
		s_vals  = new RtmDataValue[1];		// attr values
		s_vals[0] = new RtmDataValue();		// attr values
	}

	public void Flush()
	{
		for (int k=0; k<m_tags.size(); k++)
		{
			((Vector )m_consumers.elementAt(k)).removeAllElements();
		}
		m_consumers.removeAllElements();

		m_tags.removeAllElements();
	}

	/**
	 * Writes through the one-element attrs and vals buffers, so only one value is written per
	 * call; exceptions are swallowed and nothing is reported.
	 */
	public void SetTagValue(CTag tag, boolean is_fl, float fval, int ival)
	{
		if (tag==null) return;
		try
		{
		attrs[0].index  = tag.GetChanId();	// we have only one tag simultaneously
		attrs[0].attr   = tag.GetAttrId();	// we have only one tag simultaneously
		if (is_fl) vals[0].setFloat(fval);
		else vals[0].setInteger(ival);
		rtm.writeValues(attrs, vals, status);
		}
		catch (Exception e) {return;}
	}

	// reads the tag's current value from the channel and assigns it to the tag
	public boolean GetTagValue(CTag tag)
	{
		if (app==null || tag==null) return false;
		boolean res = false;
		s_attrs[0].index = tag.GetChanId();
		s_attrs[0].attr = tag.GetAttrId();
		try
		{
			res = rtm.readValues(s_attrs, s_vals, s_tstamp);
		}
		catch (Exception e) { return false; }
		// The value is assigned even when readValues returned false; the caller must check the
		// result.
		tag.AssignVal(s_vals[0]);
		return res;
	}
		
}
